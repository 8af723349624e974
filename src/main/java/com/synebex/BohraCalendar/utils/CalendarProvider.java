/*
 * Exposes one SQLite table through the ContentProvider calls, passing selection, arguments and
 * sort order straight to SQLiteDatabase. The URI is never read except to build the results of
 * insert and getType, so every URI reaches the same table.
 */
package com.synebex.BohraCalendar.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.synebex.BohraCalendar.MainActivity;

/**
 * The app's own events, one row per occurrence, in one SQLite table behind CONTENT_URI. Rows are
 * soft-deleted through the deleted column; _id is the row id that insert returns in its URI.
 */
public class CalendarProvider extends ContentProvider {

	private static final String TABLE = "events";
	public static final Uri CONTENT_URI = Uri.parse("content://" + MainActivity.PROVIDER + "/"
			+ TABLE);

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The database file is bohracalendar.db at version 1. The inner onCreate runs the first
		// time the database is opened, not when the provider starts.
		mHelper = new SQLiteOpenHelper(getContext(), "bohracalendar.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "event_id INTEGER, unique_id TEXT, event TEXT, start INTEGER, "
						+ "color INTEGER, recursiontype INTEGER, remindertype INTEGER, "
						+ "remindertime INTEGER, calendartype INTEGER, referenceid TEXT, "
						+ "deleted INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// A null projection returns every column and a null selection every row, including rows
		// whose deleted flag is set.
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + MainActivity.PROVIDER + "." + TABLE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be stored, and the URI then ends in
		// -1.
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes the matching rows from the table, and a null selection removes every row. The
		// count returned is the number of rows removed.
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}
}
