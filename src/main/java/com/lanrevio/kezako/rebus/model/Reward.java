/*
 * Pairs a consumed flag with the level a reward belongs to. The flag can be changed through
 * setIsConsumed, while the level is fixed at construction.
 */
package com.lanrevio.kezako.rebus.model;

import com.lanrevio.kezako.rebus.common.profile.ProfileManager;

public class Reward {

    protected boolean isConsumed;
    protected int correspondingLevel;

    public Reward(boolean isConsumed, int correspondingLevel) {
        this.isConsumed = isConsumed;
        this.correspondingLevel = correspondingLevel;
    }

    /*
     * =========================================================================
     * PROPERTIES:
     * =========================================================================
     */

    public boolean isConsumed() {
        return isConsumed;
    }

    public void setIsConsumed(boolean isConsumed) {
        this.isConsumed = isConsumed;
    }

    public int getCorrespondingLevel() {
        return correspondingLevel;
    }

    /**
     * Ignores this instance's fields and returns ProfileManager's amount, so every reward reports
     * the same bonus.
     */
    public int getBonusRewardAmount() {
        return ProfileManager.getBonusRewardAmount();
    }
}
