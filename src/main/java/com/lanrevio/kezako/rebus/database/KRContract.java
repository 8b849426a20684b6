package com.lanrevio.kezako.rebus.database;

import android.net.Uri;

/**
 * @class	KRContract
 */
public class KRContract {

	// *************************************** //
	// *** URI EXTENSION
	// *************************************** //
	/** 
	 * CONTENT AUTHORITY (similar to the domain name) 
	 * this is the name for the entire content provider
	 * */
	public static final String CONTENT_AUTHORITY = "com.lanrevio.kezako.rebus.app";

	/**
	 * Rebus progression and rebus tables, each followed by its alias.
	 * */
	public static final String REBUS_PROGRESSION = String.format("%1$s %2$s, %3$s %4$s", "REBUS_PROGRESSION", "RP", "REBUS", "R");

	/**
	 * PATH FOR ALL
	 * */
	public static final String PATH_ALL = "all";

	/**
	 * PATH FOR LOCALES
	 * */
	public static final String PATH_LOCALES = "locales";

	/**
	 * PATH FOR REBUS
	 * */
	public static final String PATH_REBUS = "rebus";

	/**
	 * PATH FOR PHONEMES
	 * */
	public static final String PATH_PHONEMES = "phonemes";

	/**
	 * PATH FOR REBUS_PHONEME
	 * */
	public static final String PATH_REBUS_PHONEME = "rebus_phoneme";

    /**
     * PATH FOR LEVELS
     * */
    public static final String PATH_LEVELS = "rebus_progression_count";

    /**
     * PATH FOR REBUS_PROGRESSION
     * */
    public static final String PATH_REBUS_PROGRESSION = "rebus_progression";

    /**
     * PATH FOR LAST REBUS PLAYED
     * */
    public static final String PATH_LAST_REBUS_PLAYED = "last_rebus_played";

    /**
     * PATH FOR REWARD_PROGRESSION
     * */
    public static final String PATH_REWARD_PROGRESSION = "reward_progression";

	// *************************************** //
	/** base URI for Content Provider */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

}
