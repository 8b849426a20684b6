/*
 * Defines a table with FOUND, HINTS_STATE and POSITION_PLAYED values per rebus and per locale,
 * with foreign keys into REBUS and LOCALE built from those classes' constants. Its primary key is
 * the pair of rebus id and locale id, so each rebus has at most one row per locale.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * The statement uses IF NOT EXISTS, so running it against a database that already holds the table
 * keeps the table and its rows. FOUND and HINTS_STATE are TEXT and POSITION_PLAYED is INTEGER.
 */
public class RebusProgressionDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "REBUS_PROGRESSION";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "RP";

    /**
     * Id rebus column
     */
    public static final String ID_REBUS_COLUMN = "ID_REBUS";

    /**
     * Id locale column
     */
    public static final String ID_LOCALE_COLUMN = "ID_LOCALE";

    /**
     * Found column
     */
    public static final String FOUND_COLUMN = "FOUND";

    /**
     * Hints state column
     */
    public static final String HINTS_STATE_COLUMN = "HINTS_STATE";

    /**
     * Position played column
     */
    public static final String POSITION_PLAYED_COLUMN = "POSITION_PLAYED";

    /**
     * SQL create query if not exist.
     */
    public static final String SQL_CREATE_TABLE_IF_NOT_EXIST =

        "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' " + "('" + ID_REBUS_COLUMN + "' INTEGER, '" + ID_LOCALE_COLUMN
            + "' INTEGER, '" + FOUND_COLUMN + "' TEXT, '" + HINTS_STATE_COLUMN + "' TEXT, '" + POSITION_PLAYED_COLUMN
            + "' INTEGER, "
            + "FOREIGN KEY (" + ID_LOCALE_COLUMN + ") REFERENCES " + LocaleDB.TABLENAME + " (" + LocaleDB.ID_COLUMN
            + "), "
            + "FOREIGN KEY (" + ID_REBUS_COLUMN + ") REFERENCES " + RebusDB.TABLENAME + " (" + RebusDB.ID_COLUMN
            + "), "
            + "PRIMARY KEY (" + ID_REBUS_COLUMN + ", " + ID_LOCALE_COLUMN + "))";
}
