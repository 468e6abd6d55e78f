/*
 * Maintains the friend table, where each row links an account_id to one friend_account_id and
 * carries a friend_hash shared by all of that account's rows. Each lookup runs a query under the
 * inherited lock, closes the database and unlocks in finally, and logs errors rather than throwing
 * them. updateFriendListByAccountId replaces an account's whole list inside one transaction. It
 * stamps every new row with an MD5 of the list, which callers can compare to tell whether the list
 * changed.
 */
package net.quatenex.szxy.zj.android.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.Friend;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;

/**
 * 关联关系数据访问
 *
 */
public class FriendDaoAdapter extends BasicDao2 {
	
	/**
	 * 查询accountId下好友为friendAccountId的记录
	 * @param accountId
	 * @param friendAccountId
	 * @return
	 */
	public Friend getFriendByAccountIdAndFriendAccountId(String accountId, String friendAccountId) {
		// Null ids return null before any lock or database access.
		if(accountId==null||friendAccountId==null){
			return null;
		}
		Friend result = null;
        	try{
        		lock.lock();
	            SQLiteDatabase db = this.openSQLiteDatabase();
	            String sql = "account_id=? AND friend_account_id=?";
	            Cursor cursor = db.query("friend", Friend.getAllColumns(), sql, new String[]{ accountId, friendAccountId} , null, null, null);
			    // If several rows match, each overwrites result, so the last row read is returned;
			    // no match leaves it null.
			    while(cursor.moveToNext()){
			    	 result  = new Friend();
			    	 result.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			    	 result.setFriendAccountId(cursor.getString(cursor.getColumnIndex("friend_account_id")));
			    	 result.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
				 }
        	}catch(Exception e){
        		LogUtils.error(e);
        	}finally{
        		closeSQLiteDatabase();
        		lock.unlock();
        	}
		return result;
	}
	
	/**
	 * 判断是否为好友
	 * @param accountId
	 * @param friendAccountId
	 * @return
	 */
	public boolean isFriendByAccoutIdAndFriendAccountId(String accountId, String friendAccountId) {
		if(accountId==null||friendAccountId==null){
			return false;
		}
		// Existence check built on the single-row lookup; any row for the pair counts as a friend.
		return this.getFriendByAccountIdAndFriendAccountId(accountId, friendAccountId)!=null;
	}
	
	/**
	 *获取accountId对应的好友对象列表
	 * @param accountId
	 * @return
	 */
	public List<Friend> getFriendListByAccountId(String accountId) {
		// Null returns an immutable empty list; otherwise a new mutable list is returned, empty if
		// nothing matches.
		if(accountId==null){
			return Collections.emptyList();
		}
		List<Friend> result = new ArrayList<Friend>();
		try {
	            lock.lock();
	            SQLiteDatabase db = this.openSQLiteDatabase();
	          	String sql = "account_id=?";
	          	Cursor cursor = db.query("friend", Friend.getAllColumns(), sql, new String[]{ accountId } , null, null, null);
			    while(cursor.moveToNext()){
			    	 Friend friend  = new Friend();
			    	 friend.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			    	 friend.setFriendAccountId(cursor.getString(cursor.getColumnIndex("friend_account_id")));
			    	 friend.setFriendHash(cursor.getString(cursor.getColumnIndex("friend_hash")));
			    	 result.add(friend);
				 }
        	}catch(Exception e){
        		LogUtils.error(e);
        	}finally{
        		closeSQLiteDatabase();
        		lock.unlock();
        	}
		return result;
	}
	
	/**
	 *获取accountId对应的好友accountid列表
	 * @param accountId
	 * @return
	 */
	public List<String> getFriendAccountIdListByAccountId(String accountId) {
		if(accountId==null){
			return Collections.emptyList();
		}
		List<String> friendAccountIdList = new ArrayList<String>();
		try {
	            lock.lock();
	            SQLiteDatabase db = this.openSQLiteDatabase();
	          	String sql = "account_id=?";
	          	// Only friend_account_id is selected, since just the ids are returned.
	          	Cursor cursor = db.query("friend", new String[]{"friend_account_id" } ,sql ,new String[]{ accountId },null, null, null);
			    while(cursor.moveToNext()){
			    	 String friendAccountId = cursor.getString(cursor.getColumnIndex("friend_account_id"));
			    	 friendAccountIdList.add(friendAccountId);
				 }
        	}catch(Exception e){
        		LogUtils.error(e);
        	}finally{
        		closeSQLiteDatabase();
        		lock.unlock();
        	}
		return friendAccountIdList;
	}
	
	/**
	 * 更新accountId对应的好友列表
	 * @param accountId
	 * @param list
	 * @return
	 */
	public boolean updateFriendListByAccountId(String accountId, List<String> list) {
		// Returns false only for null arguments and true in every other case, even when an error
		// was caught and logged. In that case the transaction is not marked successful, so the
		// delete and inserts are rolled back.
		if(accountId==null||list==null){
			return false;
		}
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = this.openSQLiteDatabase();
			db.beginTransaction();
			// Deleting first makes this a full replacement: ids dropped from the list disappear,
			// and an empty list leaves the account with no friend rows.
			db.delete("friend","account_id=?",new String[]{accountId});
			// The hash is computed once, so every inserted row for this account carries the same
			// value.
			String friedHash=this.getFriendHashByFriendAccountIdList(list);
			for(String friendAccountId : list){
				Friend friend = new Friend();
				friend.setAccountId(accountId);
				friend.setFriendAccountId(friendAccountId);
				friend.setFriendHash(friedHash);
				db.insert("friend", null, friend.toContentValues());
			}
			db.setTransactionSuccessful();
        	}catch(Exception e){
        		LogUtils.error(e);
        	}finally{
        		if(db!=null){
        			db.endTransaction();
        		}
        		closeSQLiteDatabase();
        		lock.unlock();
        	}
		return true;
	}
	
	/**
	 * 获取用于标识好友列表是否发生变化的hash
	 * @param list
	 * @return
	 */
	private String getFriendHashByFriendAccountIdList(List<String> list){
		// The hash depends on order: [a, b] concatenates to ab and [b, a] to ba, giving different
		// MD5 strings.
		if(list==null){
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for(String friendAccountId : list){
			builder.append(friendAccountId);
		}
		return SecurityUtils.encodeByMD5(builder.toString());
	}
	
}
