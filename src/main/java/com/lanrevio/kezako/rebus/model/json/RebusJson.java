/*
 * Gson model of one rebus, read from keys i, a, d, l and p: id, answer, difficulty, locale id and
 * the ordered phoneme ids. The locale is the only field with a setter, which DataJson uses to
 * stamp each rebus after loading.
 */
package com.lanrevio.kezako.rebus.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RebusJson {

	/**
	 * Attributes.
	 */
	@SerializedName("i")
	protected int mIdentifier;

	@SerializedName("a")
	protected String mAnswer;

	@SerializedName("d")
	protected int mDifficulty;

	@SerializedName("l")
	protected int mLocale;

	@SerializedName("p")
	protected ArrayList<Integer> mPhoneme;

	/**
	 * Constructor.
	 */
	public RebusJson() {
		mPhoneme = new ArrayList<Integer>();
	}

	/*
	 * =========================================================================
	 * GETTER - SETTER
	 * =========================================================================
	 */

	/*
	 * Getter
	 */
	public int getId() {
		return mIdentifier;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public int getDifficulty() {
		return mDifficulty;
	}

	/*
	 * Return a String phoneme list, separate by ,
	 * Format: 22, 55, 130
	 */
	public String getPhonemeStr() {
		StringBuilder phonemeStrSB = new StringBuilder();
		// The list must hold at least one id, or get(0) throws. For [22, 55, 130] the result is
		// "22, 55, 130", because ", " is written only between items.
		phonemeStrSB.append(mPhoneme.get(0));

		for (int i = 1; i < mPhoneme.size(); i++) {
			phonemeStrSB.append(", ");
			phonemeStrSB.append(mPhoneme.get(i));
		}

		return phonemeStrSB.toString();
	}

	public ArrayList<Integer> getPhoneme() {
		return mPhoneme;
	}

	public int getLocale() {
		return mLocale;
	}

	public void setLocale(int locale) {
		mLocale = locale;
	}
}
