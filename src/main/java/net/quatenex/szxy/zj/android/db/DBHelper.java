/*
 * Creates the app's local tables and holds the single helper through which BasicDao2 gets its
 * database. init builds the helper once with the file name and version, and getInstance returns it
 * afterwards, or null before init. Creation and upgrade both run the same CREATE TABLE IF NOT
 * EXISTS list. Tables missing from an older file are therefore added, and tables already there are
 * left unchanged.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库帮助类：建表，并为BasicDao2打开数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Every statement uses IF NOT EXISTS, so the list can run again on upgrade without failing on
	 * tables already present. A new table is added by appending a statement here.
	 */
	private static final String[] CREATE_TABLE_SQLS = new String[] {
			"CREATE TABLE IF NOT EXISTS login_user (region_id TEXT, username TEXT, password TEXT, auto_login INTEGER,"
					+ " creation_time TEXT, modify_time TEXT)",
			"CREATE TABLE IF NOT EXISTS etoh_user (account_id TEXT, user_id TEXT, username TEXT, name TEXT, owner_type INTEGER,"
					+ " ext_info TEXT, is_friend INTEGER, update_time TEXT, head_icon_url TEXT)",
			"CREATE TABLE IF NOT EXISTS friend (account_id TEXT, friend_account_id TEXT, friend_hash TEXT)",
			"CREATE TABLE IF NOT EXISTS friend_request (id TEXT, account_id TEXT, from_account_id TEXT, state INTEGER,"
					+ " verify_message TEXT, creation_time TEXT, is_read INTEGER)",
			"CREATE TABLE IF NOT EXISTS msg_detail (id TEXT, account_id TEXT, from_account_id TEXT, to_type INTEGER, to_id TEXT,"
					+ " is_out INTEGER, msg_type INTEGER, content TEXT, receive_time TEXT, is_readed INTEGER, is_sent INTEGER,"
					+ " file_name TEXT, is_sending INTEGER)",
			"CREATE TABLE IF NOT EXISTS msg_group (id TEXT, name TEXT, member_hash TEXT, type INTEGER)",
			"CREATE TABLE IF NOT EXISTS msg_group_member (group_id TEXT, account_id TEXT)",
			"CREATE TABLE IF NOT EXISTS msg_list (to_id TEXT, to_type INTEGER, account_id TEXT, modify_time TEXT,"
					+ " contact_modify_time TEXT)",
			"CREATE TABLE IF NOT EXISTS website_config (region_id TEXT, region_name TEXT, etoh_url TEXT, weixin_server_url TEXT)",
			"CREATE TABLE IF NOT EXISTS mp_module_mining (id TEXT, module_id TEXT, user_id TEXT, username TEXT, school_id TEXT,"
					+ " phone TEXT, region_id TEXT, owner_type INTEGER, platform_type INTEGER, name TEXT, creation_time TEXT)" };

	private static DBHelper instance;

	/**
	 * Private, so instances come only from init; passing null as the cursor factory selects the
	 * default one.
	 */
	private DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * 在Application启动时调用一次
	 */
	public static void init(int version, String name, Context context) {
		// A second call replaces the shared instance that getInstance returns.
		instance = new DBHelper(context, name, version);
	}

	public static DBHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLE_SQLS) {
			db.execSQL(sql);
		}
	}

	/**
	 * 旧版本缺少的表在这里补建，已有的表和数据保留
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
