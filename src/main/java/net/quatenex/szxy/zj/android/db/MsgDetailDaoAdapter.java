/*
 * Reads and writes chat message rows in the msg_detail table of an SQLCipher database, keyed by
 * the id column and scoped to a conversation by account_id, to_type and to_id. Methods that use
 * the database directly take the inherited lock and open the database, do their work, and then
 * close it and unlock in a finally block, so the lock is held from open to close. Single-column
 * changes and deletes go through the inherited update and delete helpers with an id=? style
 * filter. Reads map each cursor row onto a MsgDetail, turning stored 0|1 integers into booleans
 * and the stored receive_time text into a Date. Some reads then attach a content object chosen by
 * message type.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 
 * 消息内容
 * 
 * 
 */
public class MsgDetailDaoAdapter extends BasicDao2 {

    /**
     * Inserts each message whose id has no row yet and skips the rest, all inside one transaction.
     * Because the existence query runs in the same transaction, a repeated id within one call is
     * inserted once: for ids A, B, A the third check finds the A inserted first. Any exception,
     * such as one from a null element, is logged, the transaction is not marked successful, and
     * every insert of this call is rolled back. A null array returns at once; an empty one commits
     * an empty transaction.
     */
    public void addDetails(MsgDetail... details) {
        if (details == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            for (MsgDetail detail : details) {
                Cursor cursor = sqLiteDatabase.query("msg_detail", new String[] { "id" },
                        "id=?", new String[] { detail.getId() }, null, null, null);
                // moveToNext is true only when a row with this id exists; the cursor is closed
                // before the insert so none stays open across loop iterations.
                boolean isExist = cursor.moveToNext();
                cursor.close();

                if (!isExist) {
                    sqLiteDatabase.insert("msg_detail", null, detail.toContentValues());
                }

            }

            // Reached only if every query and insert above completed; endTransaction in the
            // finally block commits when this was called and rolls back otherwise.
            sqLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            // If openSQLiteDatabase throws, sqLiteDatabase is still null here, so there is no
            // transaction to end and only the close and unlock run.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 修改消息为已读
     * 
     * @param messageId
     */
    public void modifyMsgReaded(String messageId) {
        ContentValues values = new ContentValues();
        // The flag is stored as the integer 1, matching how the readers below turn is_readed into
        // a boolean by comparing it with 1.
        values.put("is_readed", 1);
        update("msg_detail", values, "id=?", new String[] { messageId });
    }

    /**
     * 修改消息接收时间
     * 
     * @param messageId
     */
    public void modifyMsgTime(String messageId, Date receiveTime) {
        ContentValues values = new ContentValues();
        // The Date is stored as text via DateUtils.date2String and parsed back with
        // DateUtils.string2DateTime by the readers, so the two formats have to agree.
        values.put("receive_time", DateUtils.date2String(receiveTime));
        update("msg_detail", values, "id=?", new String[] { messageId });
    }

    /**
     * 修改发送状态为成功
     * 
     * @param messageId
     */
    public void modifyMsgSent(String messageId) {
        ContentValues values = new ContentValues();
        values.put("is_sent", 1);
        update("msg_detail", values, "id=?", new String[] { messageId });
    }

    /**
     * 修改成发送状态为sending
     * 
     * @param messageId
     * @param isSending
     */
    public void modifyMsgSending(String messageId, boolean isSending) {
        ContentValues values = new ContentValues();
        // Unlike modifyMsgSent, this flag can also be cleared: true is stored as 1 and false as 0.
        values.put("is_sending", isSending ? 1 : 0);
        update("msg_detail", values, "id=?", new String[] { messageId });
    }

    /**
     * 删除某条信息记录
     * 
     * @param messageId
     */
    public void removeMsg(String messageId) {
        delete("msg_detail", "id=?", new String[] { messageId });
    }

    /**
     * 清空对某人/群的聊天记录
     * 
     * @param accountId
     * @param toType
     * @param toId
     */
    public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
        // All three columns must match, so the same to_id under another account or another to_type
        // keeps its rows; to_type is bound as its decimal string.
        delete("msg_detail", "to_id=? AND account_id=? AND to_type=?",
                new String[] { toId, accountId, String.valueOf(toType) });
    }

    /**
     * 修改所有是图片/图文的消息为已读
     * 
     * @param accountId
     * @param toType
     * @param toId
     */
    public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
        ContentValues values = new ContentValues();
        values.put("is_readed", 1);
        // Only rows whose msg_type is in the listed set are marked read; other message types in
        // the same conversation keep their is_readed value.
        update("msg_detail", values, "account_id=? AND msg_type IN(1,2,4,5) AND to_type=? AND to_id=?",
                new String[] { accountId, String.valueOf(toType), toId });
    }

    /**
     * 取得两人/群的所有聊天信息，倒序排序方便显示信息起排
     * 
     * @param accountId
     * @param toType
     * @param toId
     * @return
     */
    public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
        // Returns the conversation's messages oldest first. The query sorts by receive_time
        // descending and the list is then reversed, so rows stored at 10:02, 10:01 and 10:00 come
        // back as 10:00, 10:01, 10:02. On an exception the error is logged and the list built so
        // far is returned, which may be empty but is never null.
        List<MsgDetail> details = new ArrayList<MsgDetail>();

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            Cursor cursor = sqLiteDatabase.query("msg_detail", MsgDetail.getAllColumns(),
                    "account_id=? AND to_type=? AND to_id=?",
                    new String[] { accountId, String.valueOf(toType), toId }, null, null, "receive_time desc");

            while (cursor.moveToNext()) {
                MsgDetail detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1); // 这里需要注意，当从数据库取出来时，out是按照0|1存放在数据库的
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1); // 这里需要注意，当从数据库取出来时，isReaded是按照0|1存放在数据库的
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1); // 这里需要注意，当从数据库取出来时，sent是按照0|1存放在数据库的
                detail.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                // is_sending and file_name are filled here but not by getMsgDetail or
                // getMsgDetailsByAccountId.
                detail.setSending(cursor.getInt(cursor.getColumnIndex("is_sending")) == 1);
                details.add(detail);
            }
            cursor.close();
            // The reversal runs after the cursor is closed and before content objects are
            // attached, so the loop below works on the final order.
            Collections.reverse(details);

            // The content object depends on the type: an image loads a drawable from the content
            // value, a voice message reuses the content string, and a video loads a drawable keyed
            // by the message id. Any other type leaves it unset.
            for (MsgDetail detail : details) {
                if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                    detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
                }
                else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                    detail.setContentObj(detail.getContent());
                }
                else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                    detail.setContentObj(FileUtils.getDrawable(detail.getId()));
                }
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return details;
    }

    /**
     * 根据Id获取得Message的内容
     * 
     * @param id
     * @return
     */
    public MsgDetail getMsgDetail(String id) {
        // Returns the single message with this id, or null when no row matches or an exception is
        // logged; only the first matching row is read.
        MsgDetail detail = null;

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            String[] fields = MsgDetail.getAllColumns();
            Cursor cursor = sqLiteDatabase.query("msg_detail", fields, "id=?", new String[] { id }, null, null, null);

            if (cursor.moveToNext()) {
                detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1); // 这里需要注意，当从数据库取出来时，out是按照0|1存放在数据库的
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
            }
            cursor.close();

            // Only image and voice messages get a content object here; a video row, unlike in
            // getMsgDetails, is left without one.
            if (detail != null) {
                if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                    detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
                }
                else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                    detail.setContentObj(detail.getContent());
                }
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return detail;
    }

    /**
     * 根据账号Id删除所有聊天信息
     * 
     * @param accountId
     */
    public void removeAllMsgDetailByAccountId(String accountId) {
        // Deletes the account's messages in every conversation, whatever their to_type and to_id.
        delete("msg_detail", "account_id=? ", new String[] { accountId });

    }

    /**
     * 根据账号Id获取相关聊天消息
     * 
     * @param accountId
     * @return
     */
    public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
        // Returns all messages of the account across every conversation, newest first, because
        // unlike getMsgDetails the list is not reversed. No content object is attached. On an
        // exception the error is logged and the rows read so far are returned.
        List<MsgDetail> details = new ArrayList<MsgDetail>();

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            Cursor cursor = sqLiteDatabase.query("msg_detail", MsgDetail.getAllColumns(),
                    "account_id=? ",
                    new String[] { accountId }, null, null, "receive_time desc");

            while (cursor.moveToNext()) {
                MsgDetail detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1); // 这里需要注意，当从数据库取出来时，out是按照0|1存放在数据库的
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1); // 这里需要注意，当从数据库取出来时，isReaded是按照0|1存放在数据库的
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1); // 这里需要注意，当从数据库取出来时，sent是按照0|1存放在数据库的
                details.add(detail);
            }
            cursor.close();
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return details;
    }

}
