/*
 * Gson model of one phoneme, read from keys i, t, s and d: id, text, symbol and a flag for whether
 * hints are disallowed. It has no setters, and a missing d key leaves the flag false.
 */
package com.lanrevio.kezako.rebus.model.json;

import com.google.gson.annotations.SerializedName;

public class PhonemeJson {

	/**
	 * Attributes.
	 */
	@SerializedName("i")
	protected int mIdentifier;

	@SerializedName("t")
	protected String mText;

	@SerializedName("s")
	protected int mSymbol;

	@SerializedName("d")
	protected boolean mDisallowedHint;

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

	public String getText() {
		return mText;
	}

	public int getSymbol() {
		return mSymbol;
	}

	public boolean getDisallowedHint() {
		return mDisallowedHint;
	}

}
