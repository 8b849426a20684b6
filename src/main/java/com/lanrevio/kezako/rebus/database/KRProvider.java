/*
 * Exposes the game's SQLite database through an Android ContentProvider. A static UriMatcher maps
 * path strings under one authority to integer codes, and query, insert, update, delete and
 * bulkInsert each switch on that code to pick a table or a join. onCreate must run first, because
 * it creates the DBHelper that every other method opens its writable database from. bulkInsert on
 * the "all" path loads game data in one transaction, sending each row by its "type" value to a
 * private method that binds the row's columns into a compiled INSERT. Paths a method does not
 * handle raise UnsupportedOperationException.
 */
package com.lanrevio.kezako.rebus.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.Nullable;

public class KRProvider extends ContentProvider
{
    /**
     * Set in onCreate and used by every data method to get the database; a data call before
     * onCreate would dereference null.
     */
    private DBHelper mOpenHelper;

    // The URI Matcher used by this content provider.
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    // Match
    static private final int LEVELS = 500;
    /**
     * Only the distinctness of these codes matters, since the methods compare them in switch
     * cases; LEVELS is the code for the rebus_progression_count path, not for a table of its own.
     */
    static private final int ALL = 1;
    static private final int LOCALES = 100;
    static private final int REBUS = 200;
    static private final int LAST_REBUS_PLAYED = 201;
    static private final int PHONEMES = 300;
    static private final int REBUS_PHONEME = 400;
    static private final int REBUS_PROGRESSION = 600;
    static private final int REWARD_PROGRESSION = 700;

    /**
     * @return UriMatcher
     */
    private static UriMatcher buildUriMatcher()
    {
        // NO_MATCH (-1) is the code for the root, so any unregistered path returns -1 and falls
        // into each method's default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every path is registered under this one authority, so a URI carrying any other authority
        // matches no code.
        final String authority = "com.lanrevio.kezako.rebus.app";

        // all requests
        matcher.addURI(authority, "all", ALL);

        // rebus_progression count requests
        matcher.addURI(authority, "rebus_progression_count", LEVELS);

        // locale requests
        matcher.addURI(authority, "locales", LOCALES);

        // rebus requests
        matcher.addURI(authority, "rebus", REBUS);
        matcher.addURI(authority, "last_rebus_played", LAST_REBUS_PLAYED);

        // phoneme requests
        matcher.addURI(authority, "phonemes", PHONEMES);

        // rebus_phoneme requests
        matcher.addURI(authority, "rebus_phoneme", REBUS_PHONEME);

        // rebus_progression requests
        matcher.addURI(authority, "rebus_progression", REBUS_PROGRESSION);

        // reward_progression requests
        matcher.addURI(authority, "reward_progression", REWARD_PROGRESSION);

        return matcher;
    }

    @Override
    public boolean onCreate()
    {
        mOpenHelper = new DBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Reads also use the writable database, so query shares the same open connection the write
        // methods use.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder;
        Cursor cursor;

        switch (sUriMatcher.match(uri))
        {
            case REBUS:
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("REBUS");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LAST_REBUS_PLAYED:
                queryBuilder = new SQLiteQueryBuilder();
                // Two comma-separated tables form a cross join, so the caller's selection must
                // hold the join condition; without it, 3 rebus rows and 2 progression rows give 3
                // × 2 = 6 result rows.
                queryBuilder.setTables(String.format("%s, %s", "REBUS", "REBUS_PROGRESSION"));
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PHONEMES:
                // phonemes joined with their rebus through REBUS_PHONEME
                queryBuilder = new SQLiteQueryBuilder();
                // The tables get aliases P, R and RPH, so the caller's projection, selection and
                // sortOrder must use those aliases, and the selection must link the three tables,
                // otherwise the result is their cross product.
                queryBuilder.setTables(String.format("%s %s, %s %s, %s %s", "PHONEME", "P",
                                                                            "REBUS", "R",
                                                                            "REBUS_PHONEME", "RPH"));
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LEVELS:
                queryBuilder = new SQLiteQueryBuilder();
                // Reads a plain table whose name comes from KRContract; any counting or grouping
                // has to come from the caller's projection, because no group-by or having is
                // passed.
                queryBuilder.setTables(KRContract.REBUS_PROGRESSION);
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case REBUS_PROGRESSION:
                queryBuilder = new SQLiteQueryBuilder();
                // SQLite table names are case-insensitive, so this lower-case name reaches the
                // same REBUS_PROGRESSION table that insert and update write to.
                queryBuilder.setTables("rebus_progression");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case REWARD_PROGRESSION:
                queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("REWARD_PROGRESSION");
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // The all path only supports bulkInsert and delete, so a query on it is rejected like
            // an unknown path.
            case ALL:
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        long _id;
        switch (match)
        {
            case REBUS_PROGRESSION:
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that -1
                // then ends up in the returned URI.
                _id = db.insert("REBUS_PROGRESSION", null, values);
                break;
            case REWARD_PROGRESSION:
                _id = db.insert("REWARD_PROGRESSION", null, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        // The new row id is appended straight to the base content URI with no table segment, so id
        // 12 gives BASE_CONTENT_URI + "/12" for either table.
        return Uri.parse(KRContract.BASE_CONTENT_URI + "/" + _id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        int rowsDeleted = 0;
        switch (match)
        {
            // The same selection and arguments are applied to all three tables, and only the
            // PHONEME delete count is returned; a null selection empties LOCALE, REBUS and
            // PHONEME.
            case ALL:
                db.beginTransaction();
                try
                {
                    db.delete("LOCALE", selection, selectionArgs);
                    db.delete("REBUS", selection, selectionArgs);
                    rowsDeleted = db.delete("PHONEME", selection, selectionArgs);
                    // If any of the three deletes throws, this line is skipped and endTransaction
                    // rolls all three back together.
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
                break;
            case REBUS:
                if(!db.isReadOnly())
                {
                    db.execSQL("PRAGMA foreign_keys=OFF;"); // foreign key checks are off during the delete
                }
                db.beginTransaction();
                try
                {
                    rowsDeleted = db.delete("REBUS", selection, selectionArgs);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                    if(!db.isReadOnly())
                    {
                        db.execSQL("PRAGMA foreign_keys=ON;");
                    }
                }
                break;
            case REBUS_PHONEME:
                if(!db.isReadOnly())
                {
                    db.execSQL("PRAGMA foreign_keys=OFF;"); // foreign key checks are off during the delete
                }
                db.beginTransaction();
                try
                {
                    rowsDeleted = db.delete("REBUS_PHONEME", selection, selectionArgs);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                    if(!db.isReadOnly())
                    {
                        db.execSQL("PRAGMA foreign_keys=ON;");
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;

        switch (match)
        {
            case REBUS_PROGRESSION:
                rowsUpdated = db.update("REBUS_PROGRESSION", values, selection, selectionArgs);
                break;
            case REWARD_PROGRESSION:
                rowsUpdated = db.update("REWARD_PROGRESSION", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        // Observers of this exact URI are notified after every matched update, even when zero rows
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int countInsertion = 0;

        // One transaction covers the whole batch, so an exception on any row skips
        // setTransactionSuccessful and rolls back every row already inserted.
        db.beginTransaction();
        try
        {
            switch (match)
            {
                case ALL:
                    for (ContentValues value : values)
                    {
                        insertGameData(db, value);
                    }
                    db.setTransactionSuccessful();
                    // The count is the array length, which includes rows skipped for an unknown
                    // type; 10 values of which 2 have unknown types return 10 while inserting 8.
                    countInsertion = values.length;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
        }
        finally
        {
            db.endTransaction();
        }

        return countInsertion;
    }

    // Dispatches a row to the matching insert according to its "type" value
    private void insertGameData(SQLiteDatabase db, ContentValues value)
    {
        // getAsInteger returns null when the key is missing or not convertible, and switching on a
        // null Integer throws NullPointerException, which aborts the batch in bulkInsert.
        Integer type = value.getAsInteger("type");
        switch (type)
        {
            case DatabaseManager.TYPE_LOCALES:
                insertLocale(db, value);
                break;
            case DatabaseManager.TYPE_REBUS:
                insertRebus(db, value);
                break;
            case DatabaseManager.TYPE_PHONEMES:
                insertPhoneme(db, value);
                break;
            case DatabaseManager.TYPE_REWARD:
                insertReward(db, value);
                break;
            case DatabaseManager.TYPE_REBUS_PHONEME:
                insertRebusPhoneme(db, value);
                break;
            // Rows with a type matching no case are skipped silently.
            default:
                break;
        }
    }

    private void insertLocale(SQLiteDatabase db, ContentValues value)
    {
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?);",
                "LOCALE",
                "_id", "ID_BASE", "ISO", "LANGUAGE", "REGION", "POSITION");

        // A new statement is compiled for every row and closed after it runs.
        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        // Android's bindString throws IllegalArgumentException on a null value, so _id, ISO,
        // LANGUAGE and POSITION must be present; only ID_BASE and REGION are checked and bound as
        // SQL NULL when absent.
        sqLiteStatement.bindString(1, value.getAsString("_id"));
        if (value.getAsString("ID_BASE") == null)
        {
            sqLiteStatement.bindNull(2);
        }
        else
        {
            sqLiteStatement.bindString(2, value.getAsString("ID_BASE"));
        }
        sqLiteStatement.bindString(3, value.getAsString("ISO"));
        sqLiteStatement.bindString(4, value.getAsString("LANGUAGE"));
        if (value.getAsString("REGION") == null)
        {
            sqLiteStatement.bindNull(5);
        }
        else
        {
            sqLiteStatement.bindString(5, value.getAsString("REGION"));
        }
        sqLiteStatement.bindString(6, value.getAsString("POSITION"));
        sqLiteStatement.execute();
        sqLiteStatement.close();
    }

    private void insertRebus(SQLiteDatabase db, ContentValues value)
    {
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?);",
                "REBUS",
                "_id", "ANSWER", "DIFFICULTY", "PHONEMES", "LOCALE", "POSITION");

        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        // All six columns go through bindString with no null check, so each one must be present in
        // the row.
        sqLiteStatement.bindString(1, value.getAsString("_id"));
        sqLiteStatement.bindString(2, value.getAsString("ANSWER"));
        sqLiteStatement.bindString(3, value.getAsString("DIFFICULTY"));
        sqLiteStatement.bindString(4, value.getAsString("PHONEMES"));
        sqLiteStatement.bindString(5, value.getAsString("LOCALE"));
        sqLiteStatement.bindString(6, value.getAsString("POSITION"));
        sqLiteStatement.execute();
        sqLiteStatement.close();
    }

    private void insertPhoneme(SQLiteDatabase db, ContentValues value)
    {
        String sql = String.format("INSERT INTO %s (%s, %s, %s, %s) VALUES (?,?,?,?);",
                "PHONEME",
                "_id", "WORD", "SYMBOL", "DISALLOWED_HINT");

        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        sqLiteStatement.bindString(1, value.getAsString("_id"));
        sqLiteStatement.bindString(2, value.getAsString("WORD"));
        sqLiteStatement.bindString(3, value.getAsString("SYMBOL"));
        // A missing DISALLOWED_HINT is stored as the text "false", never as NULL.
        if (value.getAsString("DISALLOWED_HINT") == null)
        {
            // default value if no value
            sqLiteStatement.bindString(4, "false");
        }
        else
        {
            sqLiteStatement.bindString(4, value.getAsString("DISALLOWED_HINT"));
        }
        sqLiteStatement.execute();
        sqLiteStatement.close();
    }

    private void insertReward(SQLiteDatabase db, ContentValues value)
    {
        String sql = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?,?,?);",
                "REWARD_PROGRESSION",
                "ID_LOCALE", "CONSUMED", "CORRESPONDING_LEVEL");

        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        // None of the three values is null-checked, so each must be present; no _id is bound for
        // this table.
        sqLiteStatement.bindString(1, value.getAsString("ID_LOCALE"));
        sqLiteStatement.bindString(2, value.getAsString("CONSUMED"));
        sqLiteStatement.bindString(3, value.getAsString("CORRESPONDING_LEVEL"));
        sqLiteStatement.execute();
        sqLiteStatement.close();
    }

    private void insertRebusPhoneme(SQLiteDatabase db, ContentValues value)
    {
        String sql = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?,?,?);",
                "REBUS_PHONEME",
                "ID_REBUS", "ID_PHONEME", "POSITION");

        SQLiteStatement sqLiteStatement = db.compileStatement(sql);
        // Each row links one rebus to one phoneme at a POSITION, and all three values are
        // required.
        sqLiteStatement.bindString(1, value.getAsString("ID_REBUS"));
        sqLiteStatement.bindString(2, value.getAsString("ID_PHONEME"));
        sqLiteStatement.bindString(3, value.getAsString("POSITION"));
        sqLiteStatement.execute();
        sqLiteStatement.close();
    }
}
