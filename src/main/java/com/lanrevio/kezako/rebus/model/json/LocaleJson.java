/*
 * Gson model of one locale, read from keys i, p, c, l and r into id, base id, ISO code, language
 * and country. Values are set once, by the constructor or by Gson, and are only read after that.
 */
package com.lanrevio.kezako.rebus.model.json;

import com.google.gson.annotations.SerializedName;

public class LocaleJson {

	/**
	 * Attributes.
	 */
	@SerializedName("i")
	protected int mIdentifier;

	@SerializedName("p")
	protected int mIdBase;

	@SerializedName("c")
	protected String mIso;

	@SerializedName("l")
	protected String mLanguage;

	@SerializedName("r")
	protected String mCountry;

	/**
	 * Constructor.
	 */
	public LocaleJson(int id, int idBase, String iso, String language, String country){
		mIdentifier = id;
		mIdBase = idBase;
		mIso = iso;
		mLanguage = language;
		mCountry = country;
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

	public String getIso() {
		return mIso;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getCountry() {
		return mCountry;
	}

	public int getIdBase() {
		return mIdBase;
	}

	public String getIsoLanguage() {
		// Keeps the part before the first hyphen, so "fr-FR" gives "fr". A code with no hyphen
		// comes back whole, and a null ISO code throws.
		return mIso.split("-")[0];
	}
}
