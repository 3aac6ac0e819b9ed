package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvenia.sdk.premium.database.DatabaseHandler;

/**
 * Database handler dedicated to the SDK.
 * 
 * @hide
 */
public class SdkDatabaseHandler extends DatabaseHandler {
	class SdkDatabaseHelper extends SQLiteOpenHelper {
	    /**
	     * A variable that indicates if we need (or not) to upgrade the database version.
	     */
	    private int needUpgrade = -1;

		/**
		 * Opens and closes a writable database at once so that onCreate or onUpgrade run during
		 * construction.
		 */
		public SdkDatabaseHelper(Context context) {
			// DATABASE_VERSION is a mutable static, read at the moment the helper is built.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Create the database.
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		}

		public SdkDatabaseHelper(Context context, int version) {
			super(context, DATABASE_NAME, null, version);
			// Create the database.
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Set only by onUpgrade when the version rises. The tables are then kept with their
			// rows, and the flag is reset for the next call.
			if (-1 != needUpgrade) {
				needUpgrade = -1;
				return;
			}

			// Creation of the table containing data in database.
			String sqlCmd = "CREATE TABLE item (" +
			// The unique id of the item.
					"_id INTEGER PRIMARY KEY," +
					"thumb_url TEXT," +
					"product_title TEXT," +
					" brand TEXT," +
					" date TEXT," +
					"hour TEXT," +
					"selected TEXT," 
					+ "type TEXT," +
					"real_date TEXT," +
					"starred TEXT," +
					"user_edited TEXT," +
					"icon TEXT," +
					"viewed TEXT" + ");";
			db.execSQL(sqlCmd);

			// Creation of the table containing history in database.
			sqlCmd = "CREATE TABLE history (" +
			// The unique id of the item.
					"_id INTEGER PRIMARY KEY," +
					"item_id TEXT" + ");";
			db.execSQL(sqlCmd);

			// Creation of the table containing the images of the items.
			sqlCmd = "CREATE TABLE image (" +
					"_id INTEGER PRIMARY KEY," +
					"image_type TEXT," +
					"net_url TEXT," +
					"local_URL TEXT," +
					"last_update TEXT," +
					"media TEXT" + ");";
			db.execSQL(sqlCmd);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A rising version keeps the existing tables. Any other call drops both tables and
			// recreates them empty, losing all rows.
			if (oldVersion < newVersion)
				needUpgrade = oldVersion;
			else
			{
			// Delete the database.
			String sqlCmd = "DROP TABLE IF EXISTS item";
			db.execSQL(sqlCmd);
			sqlCmd = "DROP TABLE IF EXISTS history";
			db.execSQL(sqlCmd);
			}
			// Create a new one.
			onCreate(db);
		}
	}
	
	/**
	 * The version of the database.
	 */
	public static int DATABASE_VERSION = 1;

	/**
	 * The database name.
	 */
	protected static final String DATABASE_NAME = "ralvenia.db";

	public SdkDatabaseHandler(Context context) {
		super(context);
		// The helper is built after the superclass constructor, so the tables exist only once this
		// constructor returns.
		mDatabaseHelper = new SdkDatabaseHelper(context);
	}

}
