/*
 * SQLite helper for the "krDatabase.db" file at schema version 4, enabling foreign keys on every
 * writable connection. On creation it runs each statement in ALL_SQL_CREATE_TABLE in order. On
 * upgrade it drops the four tables in TABLES_TO_DROP_ON_UPGRADE and reruns every create statement.
 * The two progression tables are not dropped, so their rows survive an upgrade, and their create
 * statements must tolerate an existing table.
 */
package com.lanrevio.kezako.rebus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrevio.kezako.rebus.database.model.LocaleDB;
import com.lanrevio.kezako.rebus.database.model.PhonemeDB;
import com.lanrevio.kezako.rebus.database.model.RebusDB;
import com.lanrevio.kezako.rebus.database.model.RebusPhonemeDB;
import com.lanrevio.kezako.rebus.database.model.RebusProgressionDB;
import com.lanrevio.kezako.rebus.database.model.RewardProgressionDB;

/**
 * @class	DBHelper
 * @desc	Database
 */
public class DBHelper extends SQLiteOpenHelper {

	// *************************************** //
	// DATA BASE PARAMS
	// *************************************** //

	// Database name
	public static final String DATABASE_NAME		= "krDatabase.db";
	// database version
	public static final int DATABASE_VERSION		= 4;

    /**
     * Executed in array order, so a table listed later can reference one listed earlier.
     */
    private static final String[] ALL_SQL_CREATE_TABLE = new String[] {
        LocaleDB.SQL_CREATE_TABLE,
            RebusDB.SQL_CREATE_TABLE,
            PhonemeDB.SQL_CREATE_TABLE,
            RebusPhonemeDB.SQL_CREATE_TABLE,
            RebusProgressionDB.SQL_CREATE_TABLE_IF_NOT_EXIST,
            RewardProgressionDB.SQL_CREATE_TABLE_IF_NOT_EXIST
    };

    /**
     * Names must match the tables built by the matching create statements. A content table left
     * off this list would still exist when its create statement reruns on upgrade.
     */
    private static final String[] TABLES_TO_DROP_ON_UPGRADE = new String[] {
            "LOCALE",
            "REBUS",
            "PHONEME",
            "REBUS_PHONEME"
    };

	// *************************************** //
	// CONSTRUCTOR
	// *************************************** //
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// *************************************** //
	// OVERRIDES
	// *************************************** //

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        this.createAllTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored, so every upgrade does the same drop-then-create
        // rebuild. Dropping comes first so the plain create statements do not hit existing tables.
        this.dropTablesOnUpgrade(sqLiteDatabase);
        this.createAllTables(sqLiteDatabase);
    }
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// SQLite leaves foreign key enforcement off per connection by default, so it is
			// switched on at each open; read-only connections are skipped.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

    // *************************************** //
    // Helpers
    // *************************************** //

    private void createAllTables(SQLiteDatabase sqLiteDatabase) {
        for(String sql_create_table : ALL_SQL_CREATE_TABLE) {
            sqLiteDatabase.execSQL(sql_create_table);
        }
    }

    private void dropTablesOnUpgrade(SQLiteDatabase sqLiteDatabase) {
        for(String table_name : TABLES_TO_DROP_ON_UPGRADE) {
            sqLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %s", table_name));
        }
    }
}
