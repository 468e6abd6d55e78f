package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgGroup;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * Data access for the msg_list table, one row per conversation keyed by to_id, to_type and
 * account_id; every direct database use here holds the inherited lock for its whole span.
 */
public class MsgListDaoAdapter extends BasicDao2 {

    /**
     * Inserts each entry whose key is not yet stored, all inside one transaction; a null or empty
     * list does nothing.
     */
    public void addMsgListIfNotExistsBatch(List<MsgList> msgLists) {
        if (Validators.isEmpty(msgLists)) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();

            for (MsgList msgList : msgLists) {
                // The existence check and the insert run under the same lock and transaction, so
                // two callers cannot both see the key as absent and insert it twice.
                Cursor cursor = db.query("msg_list", MsgList.getAllColumns(), "to_id" + "=? AND " + "account_id" + "=? AND "
                        + "to_type" + "=?", new String[] { msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
                if (cursor.moveToNext()) {
                    cursor.close();
                    continue;
                }
                cursor.close();
                db.insert("msg_list", null, msgList.toContentValues());
            }
            // If any query or insert throws, this is skipped and endTransaction rolls back the
            // whole batch, so no entries from the batch are kept.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // If openSQLiteDatabase throws, db is still null here and there is no transaction to
            // end; the close and unlock still run.
            if (db != null) {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Returns true only when a new row was inserted; false for null input, an existing row, or an
     * error.
     */
    public boolean addMsgListIfNotExists(MsgList msgList) {
        if (msgList == null) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();

            Cursor cursor = db.query("msg_list", MsgList.getAllColumns(), "to_id" + "=? AND " + "account_id" + "=? AND "
                    + "to_type" + "=?", new String[] { msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
            if (cursor.moveToNext()) {
                cursor.close();
                result = false;
            } else {
                cursor.close();
                db.insert("msg_list", null, msgList.toContentValues());
                // Set before the commit, so an exception while committing can still leave this
                // true even though the insert was rolled back.
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return result;
    }

    /**
     * Builds the conversation list for one account, newest first, with unread count, display name
     * and last-message preview filled in; errors are logged and whatever rows were read so far are
     * returned.
     */
    public List<MsgList> getMsgLists(String accountId) {
        List<MsgList> msgLists = new ArrayList<MsgList>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();

            // The correlated subquery counts unread details (is_readed = 0) for the same account,
            // type and target, so each row gets its unread_num in a single pass.
            Cursor cursor = db.rawQuery("SELECT " //
                    + "to_id" //
                    + ", " + "to_type" //
                    + ", " + "account_id" //
                    + ", " + "modify_time" //
                    + ", " + "contact_modify_time" //
                    + ", " + " (SELECT count(1) FROM " + "msg_detail" + " d WHERE d." + "account_id" + "=m." + "account_id" + " AND d."
                    + "to_type" + "=m." + "to_type" + " AND d." + "to_id" + "=m." + "to_id" + " AND d."
                    + "is_readed" + "=" + 0 + ") unreaded_num" //
                    + " FROM " + "msg_list" + " m WHERE " + "account_id" + "=?" //
                    + " ORDER BY " + "modify_time" + " desc", new String[] { accountId });
            while (cursor.moveToNext()) {
                MsgList msgList = new MsgList();
                msgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgList.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                msgList.setContactModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("contact_modify_time"))));
                msgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
                msgLists.add(msgList);
            }
            cursor.close();

            // The first cursor is closed before these per-row lookups, so names and previews cost
            // extra queries per conversation.
            for (MsgList msgList : msgLists) {
                // Users are looked up in etoh_user by account_id and groups in msg_group by id;
                // other types keep no name.
                if (ToType.USER == ToType.valueOf(msgList.getToType())) {
                    //用户
                    cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id" + "=?", new String[] { msgList.getToId() }, null, null, null);
                    if (cursor.moveToNext()) {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                } else if (ToType.GROUP == ToType.valueOf(msgList.getToType())) {
                    //群
                    cursor = db.query("msg_group", MsgGroup.getAllColumns(), "id" + "=?", new String[] { msgList.getToId() }, null, null, null);
                    if (cursor.moveToNext()) {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                }

                //最后一条消息
                cursor = db.query("msg_detail", MsgDetail.getAllColumns(), "account_id" + "=? AND " + "to_type" + "=? AND "
                        + "to_id" + "=?", new String[] { accountId, String.valueOf(msgList.getToType()), msgList.getToId() }, null, null, "receive_time"
                        + " desc", "0,1");

                if (cursor.moveToNext()) {
                    // Media types get a fixed placeholder label, text shows its content, and any
                    // other type leaves lastMsg unset.
                    MsgType msgType = MsgType.valueOf(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    if (MsgType.VOICE == msgType) {
                        msgList.setLastMsg("[语音]");
                    } else if (MsgType.IMAGE == msgType) {
                        msgList.setLastMsg("[图片]");
                    } else if (MsgType.VIDEO == msgType) {
                        msgList.setLastMsg("[视频]");
                    } else if (MsgType.HOMEWORK == msgType) {
                        msgList.setLastMsg("[家庭作业]");
                    }
                    if (MsgType.TEXT == msgType) {
                        msgList.setLastMsg(cursor.getString(cursor.getColumnIndex("content")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return msgLists;
    }

    /**
     * Stores the time at second precision as a string, the form string2DateTime parses back in
     * getMsgLists.
     */
    public void modifyModifyTime(String toId, int toType, String accountId, Date modifyTime) {
        ContentValues values = new ContentValues();
        values.put("modify_time", DateUtils.date2StringBySecond(modifyTime));
        update("msg_list", values, "to_id" + "=? AND " + "to_type" + "=? AND " + "account_id" + "=?", new String[] { toId,
                String.valueOf(toType), accountId });
    }

    public void removeMsgListIfExists(String toId, int toType, String accountId) {
        delete("msg_list", "to_id" + "=? AND " + "to_type" + "=? AND " + "account_id" + "=?", new String[] { toId,
                String.valueOf(toType), accountId });
    }

    /**
     * Removes every conversation of the account but leaves its msg_detail rows in place.
     */
    public void removeAllMsgListByAcccountId(String accountId) {
        delete("msg_list", "account_id" + "=? ", new String[] { accountId });
    }
}
