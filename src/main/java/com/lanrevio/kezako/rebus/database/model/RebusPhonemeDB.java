/*
 * Describes a join table that links rebus rows to phoneme rows by position, taking the referenced
 * table and column names from RebusDB and PhonemeDB. The primary key spans rebus id, phoneme id
 * and position, so one phoneme can appear several times in a rebus as long as each occurrence has
 * its own position.
 */
package com.lanrevio.kezako.rebus.database.model;

/**
 * The table has no _id column of its own; a row is identified only by the three key columns
 * together.
 */
public class RebusPhonemeDB {

    /**
     * Tablename
     */
    public static final String TABLENAME = "REBUS_PHONEME";

    /**
     * Tablename's alias
     */
    public static final String ALIAS = "RPH";

    /**
     * Id rebus column
     */
    public static final String ID_REBUS_COLUMN = "ID_REBUS";

    /**
     * Id phoneme column
     */
    public static final String ID_PHONEME_COLUMN = "ID_PHONEME";

    /**
     * Position column
     */
    public static final String POSITION_COLUMN = "POSITION";

    /**
     * SQL create query.
     */
    public static final String SQL_CREATE_TABLE =

        "CREATE TABLE '" + TABLENAME + "' " + "('" + ID_REBUS_COLUMN + "' INTEGER, '" + ID_PHONEME_COLUMN
            + "' INTEGER, '" + POSITION_COLUMN + "' INTEGER, "
            + "FOREIGN KEY (" + ID_REBUS_COLUMN + ") REFERENCES " + RebusDB.TABLENAME + " (" + RebusDB.ID_COLUMN
            + "), "
            + "FOREIGN KEY (" + ID_PHONEME_COLUMN + ") REFERENCES " + PhonemeDB.TABLENAME + " (" + PhonemeDB.ID_COLUMN
            + "), "
            + "PRIMARY KEY (" + ID_REBUS_COLUMN + ", " + ID_PHONEME_COLUMN + ", " + POSITION_COLUMN + "))";
}
