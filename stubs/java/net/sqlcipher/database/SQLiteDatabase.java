/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (outside library, not
 * available here). Every call is handed on to android.database.sqlite.SQLiteDatabase: there is no
 * encryption, so the database file is plain SQLite. Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	/**
	 * The factory argument of SQLiteOpenHelper; no members are used.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * SQLCipher loads its native libraries here; android.database.sqlite needs none.
	 */
	public static void loadLibs(Context context) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return new SQLiteCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return new SQLiteCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new SQLiteCursor(db.rawQuery(sql, selectionArgs));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Closing an SQLite connection rolls back a transaction still open on it. Android keeps such a
	 * connection open (and the file locked) until the transaction ends, so the transactions this
	 * thread left open are ended, unmarked, first.
	 */
	public void close() {
		while (db.inTransaction()) {
			db.endTransaction();
		}
		db.close();
	}

	private static class SQLiteCursor extends CursorWrapper implements Cursor {
		SQLiteCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
