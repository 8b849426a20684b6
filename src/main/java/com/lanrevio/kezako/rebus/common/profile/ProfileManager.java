package com.lanrevio.kezako.rebus.common.profile;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.common.tag.Tag;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.manager.FacebookAnalyticsManager;

/**
 * The profile is chosen once, from the first tags that hold one, and kept; until then the defaults
 * below apply.
 */
public class ProfileManager {

    private static final String PREF_PROFILE = "profile";

    private static final String DEFAULT_NAME = "default";
    private static final int DEFAULT_INITIAL_HINTS = 3;
    private static final int DEFAULT_BONUS_REWARD_AMOUNT = 3;
    private static final int DEFAULT_BONUS_REWARD_PERIODICITY = 5;

    private static Profile getProfile() {
        String json = AppController.prefsTags.getString(PREF_PROFILE, null);
        return json == null ? null : new Gson().fromJson(json, Profile.class);
    }

    public static boolean profileIsSelected() {
        return getProfile() != null;
    }

    /**
     * Selects the first profile of the saved tags when none is selected yet, so the reward
     * periodicity never changes once the player has rewards.
     */
    public static void selectProfileIfNecessary() {
        if (!profileIsSelected()) {
            Tag tag = new Gson().fromJson(TagsManager.getTags(), Tag.class);
            if (tag != null && tag.getProfiles() != null && !tag.getProfiles().isEmpty()) {
                AppController.editorTags.putString(PREF_PROFILE, new Gson().toJson(tag.getProfiles().get(0))).commit();
                FacebookAnalyticsManager.logActivateProfile();
            }
        }
    }

    public static String getName() {
        Profile profile = getProfile();
        return profile == null ? DEFAULT_NAME : profile.getName();
    }

    public static int getInitialHints() {
        Profile profile = getProfile();
        return profile == null ? DEFAULT_INITIAL_HINTS : profile.getInitialHints();
    }

    public static int getBonusRewardAmount() {
        Profile profile = getProfile();
        return profile == null ? DEFAULT_BONUS_REWARD_AMOUNT : profile.getBonusRewardAmount();
    }

    /**
     * Never 0, profile or not: the home list divides by it.
     */
    public static int getBonusRewardPeriodicity() {
        Profile profile = getProfile();
        return profile == null || profile.getBonusRewardPeriodicity() <= 0 ? DEFAULT_BONUS_REWARD_PERIODICITY : profile.getBonusRewardPeriodicity();
    }
}
