package com.lanrevio.kezako.rebus.common.profile;

import com.google.gson.annotations.SerializedName;

/**
 * A game profile sent with the tags: its name and the hint settings it gives the player.
 */
public class Profile {

	@SerializedName("n")
	private String mName;

	@SerializedName("h")
	private int mInitialHints;

	@SerializedName("a")
	private int mBonusRewardAmount;

	@SerializedName("b")
	private int mBonusRewardPeriodicity;

	public String getName() {
		return mName;
	}

	public int getInitialHints() {
		return mInitialHints;
	}

	public int getBonusRewardAmount() {
		return mBonusRewardAmount;
	}

	public int getBonusRewardPeriodicity() {
		return mBonusRewardPeriodicity;
	}
}
