/*
 * Stores the friend requests an account has received in the friend_request table. Reads run their
 * query under the inherited lock and close the database and unlock in finally. Single-statement
 * writes go through BasicDao2's insert, delete and update helpers. addOrModifyFriendRequset
 * replaces the row for an (account_id, from_account_id) pair rather than adding a second one. Its
 * lookup, delete and insert are separate calls, so those steps do not share one transaction here.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.FriendRequest;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.weixinserver.entity.FriendRequestStateType;

public class FriendRequestDaoAdapter extends BasicDao2 {
	
	/**
	 * 查询accountId收到的来自fromAccountId的好友请求
	 * @param accountId
	 * @param fromAccountId
	 * @return
	 */
	public FriendRequest getFriendRequestByAccountIdAndFriendAccountId(String accountId, String fromAccountId) {
		// Null ids return null without touching the database.
		if(accountId==null||fromAccountId==null){
			return null;
		}
		FriendRequest result = null;
        	try{
        		lock.lock();
        		SQLiteDatabase db = this.openSQLiteDatabase();
        		db.beginTransaction();
	            String sql = "account_id=? AND from_account_id=?";
	            Cursor cursor = db.query("friend_request", FriendRequest.getAllColumns(), sql, new String[]{ accountId, fromAccountId} , null, null, null);
			    // With several matching rows the last one read wins; no match returns null.
			    while(cursor.moveToNext()){
			    	 result  = new FriendRequest();
			    	 result.setId(cursor.getString(cursor.getColumnIndex("id")));
			    	 result.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
			    	 result.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
			    	 result.setState(cursor.getInt(cursor.getColumnIndex("state")));
			    	 result.setVerifyMessage(cursor.getString(cursor.getColumnIndex("verify_message")));
			    	 result.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
			    	 result.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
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
	 * Returns true for any non-null request; the outcome of the insert is not checked.
	 */
	public boolean addFriendRequest(FriendRequest friendRequest){
		if(friendRequest==null){
			return false;
		}
		insert("friend_request", null, friendRequest.toContentValues());
		return true;
	}
	
	public boolean removeFriendRequestByAccountIdAndFromAccountId(String accountId,String fromAccountId){
		delete("friend_request", "account_id=? AND from_account_id=?",new String[]{accountId,fromAccountId});
		return true;
	}
	
	public boolean removeFriendRequestByAccountId(String accountId){
		if(accountId==null){
			return false;
		}
		delete("friend_request", "account_id=?",new String[]{accountId});
		return true;
	}
	
   /**
    * If no request is stored for the pair, the new one is inserted and true is returned. A stored
    * request in any state other than AGREE is deleted, the new one inserted, and true returned. A
    * stored AGREE request is kept untouched and false is returned, and null input also returns
    * false. E.g. a repeated request after one not yet agreed replaces the old row, while one after
    * agreement is ignored.
    */
   public boolean addOrModifyFriendRequset(FriendRequest friendRequest){
	   if(friendRequest!=null){
		   FriendRequest tempFriendRequest = getFriendRequestByAccountIdAndFriendAccountId(friendRequest.getAccountId(),friendRequest.getFromAccountId());
		   if(tempFriendRequest==null){
			   this.addFriendRequest(friendRequest);
		   }else{
			   //如果不是已同意状态，则删除旧数据，重新插入
			   if(!(tempFriendRequest.getState()==FriendRequestStateType.AGREE.getValue())){
				   this.removeFriendRequestByAccountIdAndFromAccountId(friendRequest.getAccountId(),friendRequest.getFromAccountId());
				   this.addFriendRequest(friendRequest);
			   }else{
					   return false;
			   }
		   }
		   return true;
	   }
	   return false;
   }
   
	
	
   /**
    * Null returns an immutable empty list; errors are logged and the rows read so far are
    * returned.
    */
   public List<FriendRequest> getFriendRequestListByAccountId(String accountId){
	   if(accountId==null){
		   return Collections.emptyList();
	   }
	   List<FriendRequest> requestList = new ArrayList<FriendRequest>();
	   try{
		   lock.lock();
		   SQLiteDatabase db = this.openSQLiteDatabase();
		   // The ORDER BY clause rides in the selection string, so it follows the WHERE condition
		   // in the built SQL and returns requests in ascending creation_time order.
		   String sql = "account_id=? ORDER BY creation_time ASC";
           Cursor cursor = db.query("friend_request", FriendRequest.getAllColumns(), sql, new String[]{ accountId }, null, null, null);
		   while(cursor.moveToNext()){
		    	 FriendRequest request  = new FriendRequest();
		    	 request.setId(cursor.getString(cursor.getColumnIndex("id")));
		    	 request.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
		    	 request.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
		    	 request.setState(cursor.getInt(cursor.getColumnIndex("state")));
		    	 request.setVerifyMessage(cursor.getString(cursor.getColumnIndex("verify_message")));
		         request.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
		    	 request.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
		    	 requestList.add(request);
		   }
       }catch(Exception e){
        	LogUtils.error(e);
       }finally{
    	    closeSQLiteDatabase();
    	    lock.unlock();
       }
	   return requestList;
   }
   
   /**
    * Sets only the state column of the pair's rows; returns true for any non-null ids, whether or
    * not a row matched.
    */
   public boolean updateFriendRequestStateByAccountIdAndFromAccountId(int state,String accountId,String fromAccountId){
	   if(accountId==null||fromAccountId==null){
		   return false;
	   }
	   ContentValues values = new ContentValues();
	   values.put("state", state);
	   update("friend_request", values, "account_id=? AND from_account_id=?",new String[]{accountId,fromAccountId});
	   return true;
   }
   
   /**
    * Same pattern as the state update, writing the is_read flag instead.
    */
   public boolean updateFriendRequestIsReadByAccountIdAndFromAccountId(int isRead,String accountId,String fromAccountId){
	   if(accountId==null||fromAccountId==null){
		   return false;
	   }
	   ContentValues values = new ContentValues();
	   values.put("is_read", isRead);
	   update("friend_request", values, "account_id=? AND from_account_id=?",new String[]{accountId,fromAccountId});
	   return true;
   }
	

}
