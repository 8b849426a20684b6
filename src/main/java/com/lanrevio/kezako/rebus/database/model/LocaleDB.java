/*
 * Holds the locale table's name, alias and column names as constants, plus the CREATE TABLE
 * statement built from them, so queries and schema creation spell each name the same way. ID_BASE
 * is a nullable integer, NULL by default, with a foreign key to _id of this same table, so a
 * locale row can point to another locale row.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * The statement has no IF NOT EXISTS, unlike the progression tables, so running it against a
 * database that already holds LOCALE fails.
 */
public class LocaleDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "LOCALE";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "L";

    /**
     * Id column
     */
    public static final String ID_COLUMN = "_id";

    /**
     * Id base column
     */
    public static final String ID_BASE_COLUMN = "ID_BASE";

    /**
     * Iso column
     */
    public static final String ISO_COLUMN = "ISO";

    /**
     * Language column
     */
    public static final String LANGUAGE_COLUMN = "LANGUAGE";

    /**
     * Region column
     */
    public static final String REGION_COLUMN = "REGION";

    /**
     * Position column
     */
    public static final String POSITION_COLUMN = "POSITION";

    /**
     * SQL create query.
     */
    public static final String SQL_CREATE_TABLE =

        "CREATE TABLE '" + TABLENAME + "' ('" + ID_COLUMN + "' INTEGER PRIMARY KEY, '" + ID_BASE_COLUMN
            + "' INTEGER DEFAULT NULL, '" + ISO_COLUMN + "' TEXT, '" + LANGUAGE_COLUMN + "' TEXT, '" + REGION_COLUMN
            + "' TEXT, '" + POSITION_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + ID_BASE_COLUMN + ") REFERENCES " + TABLENAME + " (" + ID_COLUMN + "))";
}
