/*
 * Defines a table keyed by locale id and level number, with a TEXT CONSUMED column, and the IF NOT
 * EXISTS statement that creates it.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * The composite primary key allows one row per locale and level pair. ID_LOCALE references
 * LOCALE._id through LocaleDB's constants, and IF NOT EXISTS keeps an existing table and its rows
 * when the statement runs again.
 */
public class RewardProgressionDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "REWARD_PROGRESSION";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "RWP";

    /**
     * Id locale column
     */
    public static final String ID_LOCALE_COLUMN = "ID_LOCALE";

    /**
     * Corresponding level column
     */
    public static final String CORRESPONDING_LEVEL_COLUMN = "CORRESPONDING_LEVEL";

    /**
     * Consumed column
     */
    public static final String CONSUMED_COLUMN = "CONSUMED";

    /**
     * SQL create query if not exist.
     */
    public static final String SQL_CREATE_TABLE_IF_NOT_EXIST =

        "CREATE TABLE IF NOT EXISTS '" + TABLENAME + "' ('" + ID_LOCALE_COLUMN + "' INTEGER, '"
            + CORRESPONDING_LEVEL_COLUMN + "' INTEGER, '" + CONSUMED_COLUMN + "' TEXT, "
            + "FOREIGN KEY (" + ID_LOCALE_COLUMN + ") REFERENCES " + LocaleDB.TABLENAME + " (" + LocaleDB.ID_COLUMN
            + "), "
            + "PRIMARY KEY (" + ID_LOCALE_COLUMN + ", " + CORRESPONDING_LEVEL_COLUMN + "))";
}
