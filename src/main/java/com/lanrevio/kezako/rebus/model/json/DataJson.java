/*
 * Collects the loaded data set: locales, rebuses and phonemes that Gson reads from keys l, r and
 * p, plus rebus-phoneme links and rewards that code adds. Rebus lists are merged in two steps, and
 * each step also stamps every rebus with a locale id taken from GameSettingsManager. The getters
 * return the live lists.
 */
package com.lanrevio.kezako.rebus.model.json;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.model.Reward;

import java.util.ArrayList;

public class DataJson {

	/**
	 * Attributes.
	 */
	@SerializedName("l")
	private ArrayList<LocaleJson> mLocaleData;

	@SerializedName("r")
	private ArrayList<RebusJson> mRebusData;

	@SerializedName("p")
	private ArrayList<PhonemeJson> mPhonemeData;

	private ArrayList<RebusPhonemeJson> mRebusPhonemeData;

	private ArrayList<Reward> mRewardData;

	/**
	 * Constructor.
	 */
	public DataJson() {
		// Gson runs this no-argument constructor before it sets the fields it finds, so a key
		// missing from the JSON leaves an empty list instead of null.
		mLocaleData = new ArrayList<LocaleJson>();
		mRebusData = new ArrayList<RebusJson>();
		mPhonemeData = new ArrayList<PhonemeJson>();
		mRebusPhonemeData = new ArrayList<RebusPhonemeJson>();
		mRewardData = new ArrayList<>();
	}

	/*
	 * =========================================================================
	 * GETTER - SETTER
	 * =========================================================================
	 */

	/*
	 * Getter
	 */
	public ArrayList<LocaleJson> getLocaleData() {
		return mLocaleData;
	}

	public ArrayList<RebusJson> getRebusData() {
		return mRebusData;
	}

	public ArrayList<PhonemeJson> getPhonemeData() {
		return mPhonemeData;
	}

	public ArrayList<RebusPhonemeJson> getRebusPhonemeData() {
		return mRebusPhonemeData;
	}

	public ArrayList<Reward> getRewardData() {
		return mRewardData;
	}

	/*
	 * Setter
	 */
	public void clearLocaleData() {
		mLocaleData.clear();
	}

	public void clearRebusData() {
		mRebusData.clear();
	}

	public void clearPhonemeData() {
		mPhonemeData.clear();
	}

	public void clearRewardData() {
		mRewardData.clear();
	}

	public void clearRebusPhonemeData() {
		mRebusPhonemeData.clear();
	}

	public void setRewardData(ArrayList<Reward> arrayListReward) {
		mRewardData = arrayListReward;
	}

	public void addRebusParentLocaleData(ArrayList<RebusJson> rebusData) {
		// Replaces the list with the caller's own list object, so this must run before
		// addRebusLocaleData. Calling it afterwards throws away the rebuses that method appended.
		mRebusData = rebusData;

		for (RebusJson rebusJson : rebusData) {
			rebusJson.setLocale(GameSettingsManager.getBaseIdGameLocale());
		}
	}

	public void addRebusLocaleData(ArrayList<RebusJson> rebusData) {
		// Appends to the list stored by addRebusParentLocaleData and stamps only the newly added
		// rebuses with the current locale id.
		mRebusData.addAll(rebusData);

		for (RebusJson rebusJson : rebusData) {
			rebusJson.setLocale(GameSettingsManager.getIdGameLocale());
		}
	}

	public void addRebusPhoneme(RebusPhonemeJson rebusPhonemeJson) {
		mRebusPhonemeData.add(rebusPhonemeJson);
	}
}
