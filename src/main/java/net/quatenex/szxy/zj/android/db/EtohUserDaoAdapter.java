/*
 * Reads and writes rows of the etoh_user table, keyed by account_id. Each public method builds an
 * IN clause with one ? placeholder per given id. It then runs its query under the inherited lock
 * on a database opened through BasicDao2, and in finally closes the database and releases the
 * lock. The write method puts its select, updates and inserts in one transaction, so an exception
 * part way rolls back all of its writes. The read methods catch and log errors and return whatever
 * they had collected.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

public class EtohUserDaoAdapter extends BasicDao2{
	
	/**
	 * Upserts the given users. Rows whose account_id already exists get new ext_info, name and
	 * head_icon_url values and a fresh update_time; the rest are inserted with all their columns.
	 * E.g. for users A and B where only A is stored, the query returns A, so A is removed from
	 * addUsers and updated, and B is left over and inserted. If two users share an account id, the
	 * later one in the array is the one written.
	 */
	public void addOrModifyEtohUsers(EtohUser... etohUsers){
		if(etohUsers==null||etohUsers.length==0) return;
		SQLiteDatabase db = null;
		try{
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			// addUsers starts as every user keyed by account id; the cursor loop removes each one
			// found, so what remains is the set to insert.
			Map<String,EtohUser> addUsers = new HashMap<String,EtohUser>();
			List<String> args = new ArrayList<String>();
			StringBuilder sql = new StringBuilder("(");
			for(EtohUser etohUser : etohUsers){
				addUsers.put(etohUser.getAccountId(), etohUser);
				args.add(String.valueOf(etohUser.getAccountId()));
			 	sql.append("?");
			 	sql.append(",");
			}
			// Drops the trailing comma, so three users give (?,?,?).
			sql.deleteCharAt(sql.length()-1);
			sql.append(")");
			Cursor cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id IN"+sql.toString(), args.toArray(new String[args.size()]), null, null, null);
			while(cursor.moveToNext()){
				 String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
				 EtohUser etohUser = addUsers.remove(accountId);
				 ContentValues values = new ContentValues();
				 values.put("ext_info", etohUser.getExtInfo());
				 values.put("name", etohUser.getName());
				 // update_time is set to the current time, not taken from the passed user.
				 values.put("update_time", DateUtils.date2StringBySecond(new Date()));
				 values.put("head_icon_url", etohUser.getHeadIconUrl());
				 db.update("etoh_user", values, "account_id=?", new String[]{accountId});
			 }
			//添加
			for(EtohUser etohUser:addUsers.values()){
				db.insert("etoh_user", null, etohUser.toContentValues());
			}
		 	cursor.close();
			db.setTransactionSuccessful();
		}finally{
			// If openSQLiteDatabase throws, db is still null here and there is no transaction to
			// end.
			if(db!=null) db.endTransaction();
			this.closeSQLiteDatabase();
			lock.unlock();
		}
	}
	
	/**
	 * Returns the users found for the given account ids, keyed by account_id; ids with no row are
	 * simply absent. Null or no ids give an empty map without touching the database. On an
	 * exception the error is logged and the map holds only the rows read before it.
	 */
	public Map<String,EtohUser> getEtohUsers(String... accountIds){
		if(accountIds==null||accountIds.length==0) return new HashMap<String,EtohUser>();
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("(");
		for(String accountId : accountIds){
		 	args.add(String.valueOf(accountId));
		 	sql.append("?");
		 	sql.append(",");
		 }
		 sql.deleteCharAt(sql.length()-1);
		 sql.append(")");
		
		 Map<String,EtohUser> result = new HashMap<String,EtohUser>();
		 try{
			 	lock.lock();
		        SQLiteDatabase db = this.openSQLiteDatabase();
		        Cursor cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id IN"+sql.toString(), args.toArray(new String[args.size()]), null, null, null);
			    while(cursor.moveToNext()){
			    	 EtohUser etohUser = new EtohUser();
			    	 etohUser.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			    	 etohUser.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
			    	 etohUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			    	 // is_friend is stored as an integer; only 1 reads as true.
			    	 etohUser.setFriend(cursor.getInt(cursor.getColumnIndex("is_friend"))==1);
			    	 etohUser.setName(cursor.getString(cursor.getColumnIndex("name")));
			    	 etohUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
			    	 etohUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			    	 etohUser.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
			    	 etohUser.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
			    	 result.put(etohUser.getAccountId(), etohUser);
				 }
			    cursor.close();
		 }catch(Exception e){
		    LogUtils.error(e);
		 }finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return result;
	}
	
	/**
	 * Returns the subset of the given account ids that have a row in etoh_user, reading only the
	 * account_id column; errors are logged and the set read so far is returned.
	 */
	public Set<String> getExistAccountIds(String... accountIds){
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("(");
		for(String accountId : accountIds){
		 	args.add(String.valueOf(accountId));
		 	sql.append("?");
		 	sql.append(",");
		}
		sql.deleteCharAt(sql.length()-1);
		sql.append(")");
		
		Set<String> result = new HashSet<String>();
		try{
		 	lock.lock();
            SQLiteDatabase db = this.openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", new String[]{ "account_id" }, "account_id IN"+sql.toString(), args.toArray(new String[args.size()]), null, null, null);
		    while(cursor.moveToNext()){
	    	 String accountId = cursor.getString(cursor.getColumnIndex("account_id")) ;
	    	 result.add(accountId);
			 }
		    cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
				closeSQLiteDatabase();
				lock.unlock();
		}
		return result;
	}
}
