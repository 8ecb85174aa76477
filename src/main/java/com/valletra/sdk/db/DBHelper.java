/*
 * Wraps a SQLiteOpenHelper for the call log database behind a process-wide singleton. Insert,
 * query, update and delete each get the readable or writable database from the same inner helper.
 * That helper creates the call_log table on first open and adds the img_url column when upgrading
 * an older database file.
 */
package com.valletra.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valletra.sdk.pjsua2.Logger;

/**
 * Helper for call logs database.
 */
public class DBHelper {
	
	private static DBHelper dbhelper = null;
	private DatabaseHelper databasehelper = null;
	
	private DBHelper(Context context) {
		databasehelper = new DatabaseHelper(context);
	}

	/**
	 * The context passed on the first call is the one kept; later arguments are ignored.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (dbhelper == null) {
			dbhelper = new DBHelper(context);
		}
		return dbhelper;
	}
	
	/**
	 * Closes the helper shared by every caller; a later getReadableDB or getWritableDB call
	 * reopens it through SQLiteOpenHelper.
	 */
	public void closeDB() {
		databasehelper.close();
	}
	
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDB();
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	public SQLiteDatabase getReadableDB() {
		return databasehelper.getReadableDatabase();
	}
	
	public SQLiteDatabase getWritableDB() {
		return databasehelper.getWritableDatabase();
	}
	
	public long insert(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDB();
		return db.insert(tableName, null, values);
	}
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
		SQLiteDatabase db = getReadableDB();
		// groupBy and having are always null here, so callers can only filter, order and limit.
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDB();
		return db.update(table, values, whereClause, whereArgs);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "call_db";
		private static final int DATABASE_VERSION = 2;

		private static final String TAG = "DBHelper_CallLog";

		private static final String CALLLOGS_TABLE_NAME = "call_log";
		private static final String CLOMN_IMG_URL = "img_url";
		/**
		 * Fresh installs get the version 2 schema directly, img_url included, so onCreate needs no
		 * ALTER step.
		 */
		private static final String TABLE_CALLLOGS_CREATE_V2 = "CREATE TABLE IF NOT EXISTS "
				+ CALLLOGS_TABLE_NAME + " (_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,name"
				+ " TEXT,date LONG,"
				+ "duration INTEGER,"
				+ "number TEXT,"
				+ "type INTEGER,"
				+ "account_id INTEGER,"
				+ "status_code INTEGER,"
				+ "status_text TEXT,"
				+ CLOMN_IMG_URL + " TEXT" + ");";

		private static final String SQL_ALTER_TABLE_v2 = "ALTER TABLE "
				+ CALLLOGS_TABLE_NAME
				+ " ADD COLUMN "
				+ CLOMN_IMG_URL + " TEXT";

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_CALLLOGS_CREATE_V2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			Logger.i(TAG, "--->onUpgrade");
			// Upgrade steps are keyed by the first version still to apply. From version 1, start
			// is 2, which runs the ALTER that adds img_url. Case 1 falls through to the same step.
			int start = oldVersion + 1;
			switch (start) {
			case 1:
			case 2:
				// Update to version 2
				db.execSQL(SQL_ALTER_TABLE_v2);
			}
		}
	}
}
