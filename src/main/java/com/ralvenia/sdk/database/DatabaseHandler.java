/*
 * Base for SQLite access through one SQLiteOpenHelper shared by every instance, which must be
 * assigned before use since the constructor ignores its Context. The public insert, update, delete
 * and query methods go through getReadableDatabase or getWritableDatabase. Those two keep at most
 * one of the cached handles open, because asking for one closes the other. Cursors returned by
 * query and rawQuery belong to the caller to close.
 */
package com.ralvenia.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class DatabaseHandler {
    
    protected SQLiteDatabase mWriteableDatabase = null;
    protected SQLiteDatabase mReadableDatabase = null;
    /**
     * Static, so close() on any instance closes the helper for all of them.
     */
    protected static SQLiteOpenHelper mDatabaseHelper;
    
    public DatabaseHandler(Context oContext) {
        super();
    }

    /**
     * Closes both cached handles and the shared helper; later calls fetch new handles from the
     * helper.
     */
    public void close() {
        if (mReadableDatabase != null) {
            mReadableDatabase.close();
            mReadableDatabase = null;
        }
        if (mWriteableDatabase != null) {
            mWriteableDatabase.close();
            mWriteableDatabase = null;
        }
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
    }

    /**
     * Closes any open writable handle first, then opens and caches a readable one, so alternating
     * reads and writes reopens the database at each switch.
     */
    protected SQLiteDatabase getReadableDatabase() {
        if (mWriteableDatabase != null) {
            mWriteableDatabase.close();
            mWriteableDatabase = null;
        }
        if (mReadableDatabase == null) {
            mReadableDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mReadableDatabase;
    }

    protected SQLiteDatabase getWritableDatabase() {
        if (mReadableDatabase != null) {
            mReadableDatabase.close();
            mReadableDatabase = null;
        }
        if (mWriteableDatabase == null) {
           mWriteableDatabase = mDatabaseHelper.getWritableDatabase();
       }
        return mWriteableDatabase;
    }
    
    /**
     * Returns -1 when the database cannot be opened or read.
     */
    public int getDatabaseVersion() {
        int version = -1;
        try {
            version = getReadableDatabase().getVersion();
        }
        catch(SQLiteException e) {
        }
        return version;
    }
    
    public boolean isTableExists(String tableName) {
        boolean isTableExist = false;
        
        try {
            // Looks up the name in sqlite_master with a bound argument; since type is not
            // filtered, an index, view or trigger of that name also counts. Any error yields
            // false.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name=?;", new String[] { tableName });

            if (cursor != null && cursor.getCount() > 0) {
                isTableExist = true;
            }
            cursor.close();
        }
        catch (Throwable t) {
            // nothing to log for now
        }
        
        return isTableExist;
    }

    public long insert(String tableName, ContentValues oValue) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error; a failure to
        // open the database throws to the caller.
        long latestId = getWritableDatabase().insert(tableName, "", oValue);
        return latestId;
    }

    public int update(String tableName, ContentValues oValue, String whereClause, String[] whereArgs) {
        int rowsAffected = 0;
        SQLiteDatabase database = getWritableDatabase();
        // With no database the result stays 0, the same as matching no rows.
        if (database != null) {
            rowsAffected = database.update(tableName, oValue, whereClause, whereArgs);
        }
        return rowsAffected;
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            rowsDeleted = database.delete(tableName, whereClause, whereArgs);
        }
        return rowsDeleted;
    }
    
    /**
     * Delete all records from the given table
     * @param tableName The table name to empty
     * @return true for success, false otherwise
     */
    public boolean deleteAll(String tableName) {
        boolean success = false;
        
        try {
            // A null where clause removes every row; any Exception, such as a missing table, turns
            // into false.
            getWritableDatabase().delete(tableName, null, null);
            success = true;
        }
        catch(Exception e) {
        }
        
        return success;
    }

    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // No grouping or having is applied; the result is null if no readable database was
            // obtained.
            qb.setTables(tableName);

            result = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return result;
    }

    public Cursor rawQuery(String selection, String[] selectionArgs) {
        Cursor result = null;
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) {
            result = database.rawQuery(selection, selectionArgs);
        }
        return result;
    }
    
    /**
     * Runs one statement with no result; SQL errors propagate to the caller.
     */
    public void execSQL(String sqlStatement) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            database.execSQL(sqlStatement);
        }
    }
}
