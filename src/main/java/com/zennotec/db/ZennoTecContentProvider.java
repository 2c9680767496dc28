/*
 * Exposes the statistics table to other components through content URIs and forwards each call to
 * the database from DBOpenHelper. A UriMatcher tells a whole-table URI apart from one ending in a
 * numeric row id. For the row form, delete, query and update add an _id condition to the caller's
 * selection, and insert rewrites the returned URI to end in the new row id. Unmatched URIs throw
 * IllegalArgumentException.
 */
package com.zennotec.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ZennoTecContentProvider extends ContentProvider {

	public static final Uri URI_G_S = Uri
			.parse("content://zennotec.provider.ZennoTecContentProvider/lianluosta");
	private DBOpenHelper dbHelper;

	private static final String CONTENT = "content://";
	private static final String AUTHORITY = "zennotec.provider.ZennoTecContentProvider";
	private static final int GROUP_S_LIST = 1;
	private static final int GROUP_S = 2;

	/**
	 * The "#" pattern matches only a numeric segment, so .../lianluosta/abc falls through to
	 * NO_MATCH and the default branch.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, DBOpenHelper.TABLE_NAME, GROUP_S_LIST);
		matcher.addURI(AUTHORITY, DBOpenHelper.TABLE_NAME + "/#", GROUP_S);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int num = 0;
		String tableName = uri.getLastPathSegment();
		Log.e("out", "delete tableName = " + tableName);
		switch (matcher.match(uri)) {
			case GROUP_S_LIST :
				num = db.delete(tableName, selection, selectionArgs);
				break;
			case GROUP_S :
				long personid = ContentUris.parseId(uri);
				// A null or blank selection is replaced by the id clause alone; otherwise the two
				// are joined with "and". For example, "logout=?" on .../lianluosta/3 becomes
				// "logout=? and _id=3".
				if (selection != null && !"".equals(selection.trim())) {
					selection += " and " + DBOpenHelper.ID + "=" + personid;
				} else {
					selection = DBOpenHelper.ID + "=" + personid;
				}
				num = db.delete(tableName, selection, selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}

		// The database is closed here because the count is already computed; query, by contrast,
		// leaves it open.
		db.close();
		return num;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = uri.getLastPathSegment();
		Log.e("out", "insert tableName = " + tableName);
		long personid = -1;
		switch (matcher.match(uri)) {
			case GROUP_S_LIST :
				// Naming _id as the null-column hack lets an empty ContentValues still insert a
				// row, with _id filled by autoincrement.
				personid = db.insert(tableName, DBOpenHelper.ID, values);
				uri = ContentUris.withAppendedId(uri, personid);
				break;

			case GROUP_S :
				personid = db.insert(tableName, DBOpenHelper.ID, values);
				String str = uri.toString();
				// Keeps everything up to the last slash and puts the new id there, so
				// .../lianluosta/3 with new id 7 becomes .../lianluosta/7.
				str = str.substring(0, str.lastIndexOf("/") + 1) + personid;
				uri = Uri.parse(str);
				break;

			default :
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		db.close();
		return uri;
	}

	@Override
	public boolean onCreate() {
		// This only builds the helper; the database file is opened, and created if needed, on the
		// first operation.
		dbHelper = new DBOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		String tableName = uri.getLastPathSegment();
		Log.e("out", "query tableName = " + tableName);
		switch (matcher.match(uri)) {
			case GROUP_S_LIST :
				cursor = db.query(tableName, projection, selection,
						selectionArgs, null, null, sortOrder);
				break;
			case GROUP_S :
				long personid = ContentUris.parseId(uri);
				if (selection != null && !"".equals(selection.trim())) {
					selection += " and " + DBOpenHelper.ID + "=" + personid;
				} else {
					selection = DBOpenHelper.ID + "=" + personid;
				}
				cursor = db.query(tableName, projection, selection,
						selectionArgs, null, null, sortOrder);
				break;
			default :
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		// The database is not closed here because the returned cursor still reads from it.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int num = 0;
		String tableName = uri.getLastPathSegment();
		Log.e("out", "update tableName = " + tableName);
		switch (matcher.match(uri)) {
			case GROUP_S_LIST :
				num = db.update(tableName, values, selection, selectionArgs);
				break;
			case GROUP_S :
				long personid = ContentUris.parseId(uri);
				// Uses the same id merge as delete and query.
				if (selection != null && !"".equals(selection.trim())) {
					selection += " and " + DBOpenHelper.ID + "=" + personid;
				} else {
					selection = DBOpenHelper.ID + "=" + personid;
				}
				num = db.update(tableName, values, selection, selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		db.close();
		return num;
	}
}
