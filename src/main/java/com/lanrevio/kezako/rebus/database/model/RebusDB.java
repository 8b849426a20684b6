/*
 * Defines the rebus table name, alias and column names, and a CREATE TABLE statement built from
 * them. Every column except _id is declared TEXT, including DIFFICULTY and POSITION.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * RebusPhonemeDB and RebusProgressionDB reuse TABLENAME and ID_COLUMN from here in their foreign
 * keys, so renaming either constant changes their statements too.
 */
public class RebusDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "REBUS";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "R";

    /**
     * Id column
     */
    public static final String ID_COLUMN = "_id";

    /**
     * Answer column
     */
    public static final String ANSWER_COLUMN = "ANSWER";

    /**
     * Difficulty column
     */
    public static final String DIFFICULTY_COLUMN = "DIFFICULTY";

    /**
     * Phonemes column
     */
    public static final String PHONEMES_COLUMN = "PHONEMES";

    /**
     * Locale column
     */
    public static final String LOCALE_COLUMN = "LOCALE";

    /**
     * Position column
     */
    public static final String POSITION_COLUMN = "POSITION";

    /**
     * SQL create query.
     */
    public static final String SQL_CREATE_TABLE =

        "CREATE TABLE '" + TABLENAME + "' " + "('" + ID_COLUMN + "' INTEGER PRIMARY KEY, '" + ANSWER_COLUMN
            + "' TEXT, '" + DIFFICULTY_COLUMN + "' TEXT, '" + PHONEMES_COLUMN + "' TEXT, '" + LOCALE_COLUMN
            + "' TEXT, '" + POSITION_COLUMN + "' TEXT)";
}
