/*
 * Names the phoneme table, its alias and its columns, and builds its CREATE TABLE statement from
 * those constants. The table declares no foreign keys; the join table in RebusPhonemeDB references
 * its _id.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * SYMBOL is declared INTEGER and DISALLOWED_HINT BOOLEAN, and every name is wrapped in single
 * quotes in the statement.
 */
public class PhonemeDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "PHONEME";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "P";

    /**
     * Id column
     */
    public static final String ID_COLUMN = "_id";

    /**
     * Word column
     */
    public static final String WORD_COLUMN = "WORD";

    /**
     * Symbol column
     */
    public static final String SYMBOL_COLUMN = "SYMBOL";

    /**
     * Disallowed to hint column
     */
    public static final String DISALLOWED_HINT_COLUMN = "DISALLOWED_HINT";

    /**
     * SQL create query.
     */
    public static final String SQL_CREATE_TABLE =

        "CREATE TABLE '" + TABLENAME + "' " + "('" + ID_COLUMN + "' INTEGER PRIMARY KEY, '" + WORD_COLUMN
            + "' TEXT, '" + SYMBOL_COLUMN + "' INTEGER, '" + DISALLOWED_HINT_COLUMN + "' BOOLEAN)";
}
