/*
 * Fixed link saying that a phoneme id appears at a given position within a rebus id. DataJson
 * gathers these links through addRebusPhoneme, and there are no setters to change them.
 */
package com.lanrevio.kezako.rebus.model.json;

public class RebusPhonemeJson {

	/**
	 * Attributes.
	 */
	private int mRebusId;
	private int mPhonemeId;
	private int mPosition;

	/**
	 * Constructor.
	 */
	public RebusPhonemeJson(int rebusId, int phonemeId, int position) {
		mRebusId = rebusId;
		mPhonemeId = phonemeId;
		mPosition = position;
	}

	/*
	 * =========================================================================
	 * GETTER - SETTER
	 * =========================================================================
	 */

	/*
	 * Getter
	 */
	public int getRebusId() {
		return mRebusId;
	}

	public int getPhonemeId() {
		return mPhonemeId;
	}

	public int getPosition() {
		return mPosition;
	}
}
