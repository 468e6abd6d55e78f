/*
 * Lets every DAO share one SQLCipher connection, with one static reentrant lock putting all access
 * in a single order. openSQLiteDatabase opens the connection on the first call and counts nested
 * users. closeSQLiteDatabase lowers the count and closes the connection when it reaches zero. Each
 * public method takes the lock, opens, runs one operation and, in finally, closes before it
 * unlocks. The batch methods run their one operation inside a single transaction.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.util.LogUtils;

/**
 * DAO基类。所有DAO共用一个锁和一个数据库连接：openSQLiteDatabase与closeSQLiteDatabase成对调用，
 * 最后一次close时关闭连接。
 */
public class BasicDao2 {

	/**
	 * 所有DAO共用，同一线程可重入
	 */
	protected static final Lock lock = new ReentrantLock();

	// 数据库密码，为空即不加密
	private static final String PASSWORD = "";

	/**
	 * Null whenever openCount is zero; it is set and cleared only while the lock is held.
	 */
	private static SQLiteDatabase sqLiteDatabase;

	/**
	 * Counts open calls not yet matched by a close. For example, an insert made while the caller
	 * already holds an open gives 2, and the connection stays open until both have closed.
	 */
	private static int openCount = 0;

	protected SQLiteDatabase openSQLiteDatabase() {
		lock.lock();
		try {
			// Only the first opener fetches the connection from DBHelper, and later callers share
			// it, so DBHelper.init must have run before any DAO call.
			if (openCount == 0) {
				sqLiteDatabase = DBHelper.getInstance().getWritableDatabase(PASSWORD);
			}
			openCount++;
			return sqLiteDatabase;
		}
		finally {
			lock.unlock();
		}
	}

	protected void closeSQLiteDatabase() {
		lock.lock();
		try {
			// A close with no matching open is ignored rather than driving the count negative.
			if (openCount > 0) {
				openCount--;
				if (openCount == 0) {
					sqLiteDatabase.close();
					sqLiteDatabase = null;
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		lock.lock();
		try {
			// openSQLiteDatabase takes the lock a second time. ReentrantLock allows this on the
			// same thread, and the hold count drops back to one when open returns.
			return openSQLiteDatabase().insert(table, nullColumnHack, values);
		}
		finally {
			// Close comes before unlock, so no other thread can reopen or use the connection while
			// it is being closed.
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/**
	 * 在一个事务中插入全部记录
	 */
	public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
		lock.lock();
		try {
			SQLiteDatabase db = openSQLiteDatabase();
			// All inserts commit together. If one throws, setTransactionSuccessful is skipped and
			// endTransaction rolls back the whole batch.
			db.beginTransaction();
			try {
				for (ContentValues values : valuesList) {
					db.insert(table, nullColumnHack, values);
				}
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		lock.lock();
		try {
			return openSQLiteDatabase().update(table, values, whereClause, whereArgs);
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/**
	 * 在一个事务中逐条更新，第i条值配第i组条件参数
	 */
	public void updateBatch(String table, List<ContentValues> valuesList, String whereClause, List<String[]> whereArgsList) {
		lock.lock();
		try {
			SQLiteDatabase db = openSQLiteDatabase();
			db.beginTransaction();
			try {
				// valuesList drives the loop, so whereArgsList needs at least as many entries. For
				// example, 3 values with 2 argument arrays fail at i = 2, and the whole
				// transaction rolls back.
				for (int i = 0; i < valuesList.size(); i++) {
					db.update(table, valuesList.get(i), whereClause, whereArgsList.get(i));
				}
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		lock.lock();
		try {
			return openSQLiteDatabase().delete(table, whereClause, whereArgs);
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, MultiRowMapper<T> mapper) {
		lock.lock();
		try {
			// mapRows closes the cursor before this method releases its open count.
			return mapRows(openSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy), mapper);
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	public <T> List<T> query(String sql, String[] selectionArgs, MultiRowMapper<T> mapper) {
		lock.lock();
		try {
			return mapRows(openSQLiteDatabase().rawQuery(sql, selectionArgs), mapper);
		}
		finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/**
	 * 返回第一行映射的结果，没有记录时返回null
	 */
	public <T> T query(String sql, String[] selectionArgs, SingleRowMapper<T> mapper) {
		lock.lock();
		Cursor cursor = null;
		try {
			cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
			// Only the first row is mapped and any further rows are ignored; an empty result falls
			// through to return null.
			if (cursor.moveToFirst()) {
				return mapper.mapRow(cursor);
			}
		}
		catch (SQLException e) {
			LogUtils.error(e);
		}
		finally {
			// cursor stays null if rawQuery threw, and this check stops finally from throwing a
			// second exception.
			if (cursor != null) {
				cursor.close();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
		return null;
	}

	/**
	 * Maps every row with a zero-based row index, e.g. the third row gets 2, and closes the cursor
	 * in finally even if a mapper throws.
	 */
	private <T> List<T> mapRows(Cursor cursor, MultiRowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		try {
			int rowNum = 0;
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor, rowNum++));
			}
		}
		catch (SQLException e) {
			LogUtils.error(e);
		}
		finally {
			cursor.close();
		}
		return list;
	}
}
