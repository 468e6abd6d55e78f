/*
 * Keeps the login_user table of users who have logged in, each identified by the pair region_id
 * and username. Writes go through BasicDao2's insert, update and delete helpers. Reads open the
 * database under the inherited lock, map each row into a LoginUser, and close and unlock in
 * finally. Both list queries sort by modify_time descending, so modifyLoginUser, which stamps
 * modify_time with the current time, moves a user to the front of those lists.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

/**
 * 登录用户表
 *
 */
public class LoginUserDaoAdapter extends BasicDao2{
	
	/**
	 * 添加登录过的用户记录
	 * @param loginUser
	 */
	public void addLoginUser(LoginUser loginUser){
		// Null is ignored; the row is built entirely from loginUser.toContentValues().
		if(loginUser == null){
			return;
		}

		insert("login_user", null, loginUser.toContentValues());
	}
	
	/**
	 * 删除此用户的登录过的记录
	 */
	public void removeLoginUser(String regionId, String username) {
		// Deletes every row matching both region_id and username.
		delete("login_user", "region_id=? AND username=?", 
			new String[]{regionId, username});
	}
	
	/**
	 * 修改一个用户的记录
	 * @param loginUser
	 */
	public void modifyLoginUser(LoginUser loginUser){
		// Only password, auto_login and modify_time change; region_id and username select the row,
		// and creation_time is left as stored.
		ContentValues values = new ContentValues();
		values.put("password", loginUser.getPassword());
		// auto_login is written from a boolean and read back by the queries below as an int, where
		// any non-zero value means true.
		values.put("auto_login", loginUser.isAutoLogin());
		values.put("modify_time", DateUtils.date2StringBySecond(new Date()));
		update("login_user", values, "region_id=? AND username=?", 
			new String[]{loginUser.getRegionId(), loginUser.getUsername()});
	}
	
	/**
	 * 获取该地区登录过的所有用户记录
	 * @param regionId
	 * @return
	 */
	public List<LoginUser> getLoginUsers(String regionId){
		
		List<LoginUser>	loginUsers = new ArrayList<LoginUser>();
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
			db.beginTransaction();
			// Filtered by region_id and ordered by modify_time desc, so the most recently modified
			// users come first; on an error the list holds only the rows read before it.
			Cursor cursor = db.query("login_user", LoginUser.getAllColumns(), "region_id=?", new String[]{regionId}, null, null, "modify_time desc");
			while(cursor.moveToNext()){
				LoginUser loginUser = new LoginUser();
				loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
				loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
				loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
				loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
				loginUsers.add(loginUser);
			}
			cursor.close();
       } catch (Exception e) {
       		LogUtils.error(e);
       }finally{
    	   	closeSQLiteDatabase();
    	   	lock.unlock();
       }
		
		return loginUsers;
	}
	
	/**
	 * 获取所有的登录用户数据
	 * @return
	 */
	public List<LoginUser> getAllLoginUsers(){
		List<LoginUser>	loginUsers = new ArrayList<LoginUser>();
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
			// With no selection, users of every region are returned, newest modify_time first.
			Cursor cursor = db.query("login_user", LoginUser.getAllColumns(), null, null, null, null, "modify_time desc");
			while(cursor.moveToNext()){
				LoginUser loginUser = new LoginUser();
				loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
				loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
				loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
				loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
				loginUsers.add(loginUser);
			}
			cursor.close();
       } catch (Exception e) {
       		LogUtils.error(e);
       }finally{
    	   	closeSQLiteDatabase();
    	   	lock.unlock();
       }
		
		return loginUsers;
	}
	
	/**
	 * 获取一个用户的登录记录
	 * @param regionId
	 * @param username
	 * @return
	 */
	public LoginUser getLoginUser(String regionId, String username){
		LoginUser loginUser = null;
		
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
			Cursor cursor = db.query("login_user", LoginUser.getAllColumns(), "region_id=? AND username=?", new String[]{regionId, username}, null, null, null);
			// moveToFirst takes only the first matching row; with none, the method returns null.
			if(cursor.moveToFirst()){
				loginUser = new LoginUser();
				loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
				loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
				loginUser.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
				loginUser.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
			}
			cursor.close();
       } catch (Exception e) {
       		LogUtils.error(e);
       }finally{
    	   	closeSQLiteDatabase();
    	   	lock.unlock();
       }
		
		return loginUser;
	}
	
	/**
	 * 删除所有的登录用户数据
	 */
	public void deleteAllLoginUser(){
		// A null where clause deletes every row in login_user.
		delete("login_user", null, null);
	}
	
}
