/*
 * Wraps a shared SQLiteOpenHelper with table-level insert, update, delete, query and raw SQL calls
 * for subclasses to build on. Each read goes through getReadableDatabase and each write through
 * getWritableDatabase, and these two swap a single cached handle: asking for one kind closes and
 * clears the other, so reads and writes alternate on one open database. The static helper must be
 * non-null before any of these calls, since both accessors dereference it. close releases
 * whichever handle is cached and then the helper.
 */
package com.ralvenia.sdk.premium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public abstract class DatabaseHandler {

	/**
	 * Static, so it is shared by every instance, and close on any one instance closes the helper
	 * for all of them.
	 */
	protected static SQLiteOpenHelper mDatabaseHelper;
	protected SQLiteDatabase mWriteableDatabase = null;
	protected SQLiteDatabase mReadableDatabase = null;

	public DatabaseHandler(Context context) {

	}

	public void close() {
		
		if (mReadableDatabase != null) {
			mReadableDatabase.close();
			mReadableDatabase = null;
		}
		
		if (mWriteableDatabase != null) {
			mWriteableDatabase.close();
			mWriteableDatabase = null;
		}
		
		if(mDatabaseHelper!=null)
			mDatabaseHelper.close();
	}

	protected SQLiteDatabase getReadableDatabase() {

		// Only one handle is kept open at a time: drop the writable one first
		if (mWriteableDatabase != null) {
			mWriteableDatabase.close();
			mWriteableDatabase = null;
		}

		if (mReadableDatabase == null)
			mReadableDatabase = mDatabaseHelper.getReadableDatabase();

		return mReadableDatabase;
	}

	protected SQLiteDatabase getWritableDatabase() {

		// Only one handle is kept open at a time: drop the readable one first
		if (mReadableDatabase != null) {
			mReadableDatabase.close();
			mReadableDatabase = null;
		}

		if (mWriteableDatabase == null)
			mWriteableDatabase = mDatabaseHelper.getWritableDatabase();

		return mWriteableDatabase;
	}

	public int getDatabaseVersion() {
		// Stays -1 when opening the database or reading its version throws SQLiteException.
		int dbVer = -1;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			dbVer = db.getVersion();
		} catch (SQLiteException e) {
		}
		return dbVer;
	}

	public boolean isTableExists(String tableName) {
		boolean isTableExists = false;
		Cursor cursor = null;
		try {
			// There is no type filter, so a matching index, view or trigger name also counts as an
			// existing table.
			String sql = "SELECT name FROM sqlite_master WHERE name=?;";
			cursor = getReadableDatabase().rawQuery(sql, new String[] { tableName });
			if (cursor != null && cursor.getCount() > 0) {
				isTableExists = true;
			}
			cursor.close();
		} catch (Throwable t) {
		}
		// Any failure, including a failed open of the database, leaves the result false.
		return isTableExists;
	}

	public long insert(String tableName, ContentValues values) {
		// The empty nullColumnHack is passed straight to SQLiteDatabase.insert, which returns the
		// new row ID, or -1 on error.
		return getWritableDatabase().insert(tableName, "", values);
	}

	public int update(String tableName, ContentValues values, String where, String[] whereArgs) {

		getWritableDatabase();

		int count = 0;

		SQLiteDatabase db = getWritableDatabase();

		if (db != null)
			count = db.update(tableName, values, where, whereArgs);

		return count;
	}

	public int delete(String tableName, String whereClause, String[] whereArgs) {

		int count = 0;

		SQLiteDatabase db = getWritableDatabase();

		if (db != null)
			count = db.delete(tableName, whereClause, whereArgs);

		return count;
	}

	/**
	 * Returns true once the unfiltered delete of every row finishes; any exception, such as one
	 * from an unset helper, yields false.
	 */
	public boolean deleteAll(String tableName) {
		boolean deleted = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(tableName, null, null);
			deleted = true;
		} catch (Exception e) {
			deleted = false;
		}
		return deleted;
	}

	public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			qb.setTables(tableName);
			// Group-by and having are always null here, and the caller owns the returned cursor
			// and must close it.
			cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		}

		return cursor;
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			cursor = db.rawQuery(sql, selectionArgs);
		}
		
		return cursor;
	}
	
	public void execSQL(String sql) {
		
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.execSQL(sql);
		}
	}
}
