/*
 * Manages the app's SQLite database through ORMLite, using seven entity classes. The constructor
 * opens the database at once, so table creation or schema migration happens then. Callers then get
 * lazily cached DAOs, can run an SQL script from a raw resource, or empty the tables. Each DAO
 * getter returns null if lookup fails and tries again on the next call.
 */
package com.garvofen.flashcode.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.db.DealStatusItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.db.MemberItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "flashcodeV2.sqlite";
	/**
	 * Raising this number makes the framework call onUpgrade with the stored version as
	 * oldVersion. For example, a database at 18 opened with 19 runs both steps there.
	 */
	private static final int DATABASE_VERSION = 19;

	// DAO
	private Dao<CodeItem, Integer> codeItems = null;
	private Dao<FidelityCardItem, Integer> fidelityCardItems = null;
	private Dao<MemberItem, Integer> memberItems = null;
	private Dao<AlertItem, Integer> alertItems = null;
	private Dao<CompanyItem, Integer> companyItems = null;
	private Dao<DealItem, Integer> dealItems = null;
	private Dao<DealStatusItem, Integer> dealStatusItems = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Forcing the open here runs onCreate or onUpgrade during construction rather than on
		// first DAO access.
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Any failure here is rethrown as a RuntimeException, so opening the database fails
		// instead of leaving a partial schema. Both the Android and the JDBC SQLException are
		// caught.
		try {
			TableUtils.createTable(connectionSource, CodeItem.class);
			TableUtils.createTable(connectionSource, FidelityCardItem.class);
			TableUtils.createTable(connectionSource, MemberItem.class);
			TableUtils.createTable(connectionSource, AlertItem.class);
			TableUtils.createTable(connectionSource, CompanyItem.class);
			TableUtils.createTable(connectionSource, DealItem.class);
			TableUtils.createTable(connectionSource, DealStatusItem.class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(TAG, "########################## Old version= " + oldVersion + " New version= " + newVersion);

		// add column alreadyUsed to dealitem
		if (oldVersion <= 18) {
			try {
				database.execSQL("ALTER TABLE dealitem  ADD COLUMN alreadyUsed text ");
			} catch (SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "################## Can't upgrade database for alter table", e);
				e.printStackTrace();
			}
		}
		
		// create table dealstatus
		if (oldVersion <= 18) {
			try {
				// The if-not-exists form makes this step harmless when the table is already
				// present.
				TableUtils.createTableIfNotExists(connectionSource, DealStatusItem.class);
			} catch (java.sql.SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "################## Can't upgrade database for create table", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Executes the SQL statements of a raw resource, one per line, in a single transaction.
	 * 
	 * @param con
	 * @param fileResourceId
	 * @return the number of statements executed before completion or failure
	 * @throws IOException
	 */
	public int insertFromFile(Context con, int fileResourceId) throws IOException {

		int result = 0;
		String insertStmt;
		SQLiteDatabase db = this.getWritableDatabase();
		InputStream insertsStream = con.getResources().openRawResource(fileResourceId);
		BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));

		try {
			// All lines run in one transaction. setTransactionSuccessful is reached only when
			// every line succeeds, so one failing statement rolls back the whole script.
			db.beginTransaction();
			// Each line is passed to execSQL whole, so the resource must hold exactly one complete
			// statement per line.
			while (insertReader.ready()) {

				insertStmt = insertReader.readLine();
				db.execSQL(insertStmt);
				Log.i(TAG, insertStmt);
				// Counts statements as they execute. After a rollback the returned count still
				// includes the statements that ran before the failure, even though none of them
				// persist.
				result++;
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is logged, not rethrown. Callers learn of a failure only through the
			// returned count.
			Log.e(TAG, e.getMessage(), e);
		} finally {
			db.endTransaction();
			// Closing the reader also closes the underlying raw resource stream.
			insertReader.close();
		}

		return result;
	}

	/**
	 * Each getter fills its field on the first successful lookup and returns the cached instance
	 * after that. If the lookup throws, the field stays null, null is returned, and the next call
	 * retries.
	 */
	public Dao<CodeItem, Integer> getCodeItemDao() {

		if (null == codeItems) {
			try {
				codeItems = getDao(CodeItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return codeItems;
	}

	public Dao<FidelityCardItem, Integer> getFidelityCardItemDao() {

		if (null == fidelityCardItems) {
			try {
				fidelityCardItems = getDao(FidelityCardItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return fidelityCardItems;
	}

	public Dao<MemberItem, Integer> getMemberDao() {

		if (null == memberItems) {
			try {
				memberItems = getDao(MemberItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return memberItems;
	}

	public Dao<AlertItem, Integer> getAlertDao() {
		if (null == alertItems) {
			try {
				alertItems = getDao(AlertItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return alertItems;
	}

	public Dao<CompanyItem, Integer> getCompanyDao() {
		if (null == companyItems) {
			try {
				companyItems = getDao(CompanyItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return companyItems;
	}

	public Dao<DealItem, Integer> getDealDao() {
		if (null == dealItems) {
			try {
				dealItems = getDao(DealItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return dealItems;
	}

	public Dao<DealStatusItem, Integer> getDealStatusDao() {
		if (null == dealStatusItems) {
			try {
				dealStatusItems = getDao(DealStatusItem.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return dealStatusItems;
	}

	/**
	 * Empties six tables one after another; CompanyItem rows are not cleared. The first failure
	 * stops the remaining clears, and the error is only printed.
	 */
	public void cleanDb() {
		try {
			ConnectionSource connectionSource = getConnectionSource();
			TableUtils.clearTable(connectionSource, CodeItem.class);
			TableUtils.clearTable(connectionSource, FidelityCardItem.class);
			TableUtils.clearTable(connectionSource, MemberItem.class);
			TableUtils.clearTable(connectionSource, AlertItem.class);
			TableUtils.clearTable(connectionSource, DealItem.class);
			TableUtils.clearTable(connectionSource, DealStatusItem.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}
}
