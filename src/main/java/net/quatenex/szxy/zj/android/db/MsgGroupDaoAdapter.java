/*
 * Stores and looks up message groups in the msg_group table, where each row has an id, a name, a
 * member hash and a type. The two getters read one row, by id or by member hash, under the
 * inherited lock and map it onto a MsgGroup. The add-or-modify methods insert a group whose id has
 * no row yet and otherwise overwrite its name and member hash. The batch form does this for a
 * whole list inside one transaction.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.MsgGroup;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 消息组
 * 
 * 
 */
public class MsgGroupDaoAdapter extends BasicDao2 {

    /**
     * 根据Id取得组信息
     * 
     * @param id
     * @return
     */
    public MsgGroup getGroup(String id) {
        // Returns null when no row has this id or when an exception is logged; only the first
        // matching row is used.
        MsgGroup group = null;

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            Cursor cursor = sqLiteDatabase.query("msg_group", MsgGroup.getAllColumns(), "id=?",
                    new String[] { id }, null, null, null);

            if (cursor.moveToNext()) {
                group = new MsgGroup();
                group.setId(cursor.getString(cursor.getColumnIndex("id")));
                group.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setType(cursor.getInt(cursor.getColumnIndex("type")));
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

        return group;
    }

    /**
     * Finds a group by its member_hash value instead of its id. When several rows share the hash,
     * whichever the cursor yields first is returned, and null is returned when none match.
     */
    public MsgGroup getGroupByHash(String hash) {
        MsgGroup group = null;

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            Cursor cursor = sqLiteDatabase.query("msg_group", MsgGroup.getAllColumns(), "member_hash=?",
                    new String[] { hash }, null, null, null);

            if (cursor.moveToNext()) {
                group = new MsgGroup();
                group.setId(cursor.getString(cursor.getColumnIndex("id")));
                group.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setType(cursor.getInt(cursor.getColumnIndex("type")));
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

        return group;
    }

    /**
     * 插入或修改群组
     * 
     * @param group
     */
    public void addOrModifyGroup(MsgGroup group) {
        if (group == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            Cursor cursor = sqLiteDatabase.query("msg_group", new String[] { "id" },
                    "id=?", new String[] { group.getId() }, null, null, null);

            // isExist is true when the query found no row, so the branch below inserts a new group
            // when the id is absent and updates it when the id is present.
            boolean isExist = !cursor.moveToNext();
            cursor.close();

            if (isExist) {
                sqLiteDatabase.insert("msg_group", null, group.toContentValues());
            }
            else {
                // An existing group is updated only when both the name and the member hash are
                // non-empty, and then both columns are written. If either is empty the row is left
                // unchanged, and the type column is never updated here.
                if (!StringUtils.isEmpty(group.getName()) && !StringUtils.isEmpty(group.getMemberHash())) {
                    ContentValues values = new ContentValues();

                    if (!StringUtils.isEmpty(group.getName())) {
                        values.put("name", group.getName());
                    }
                    if (!StringUtils.isEmpty(group.getMemberHash())) {
                        values.put("member_hash", group.getMemberHash());
                    }

                    sqLiteDatabase.update("msg_group", values, "id=?", new String[] { group.getId() });
                }
            }

            // The insert or update finished without an exception, so endTransaction commits; after
            // a logged exception it rolls back instead.
            sqLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            // If openSQLiteDatabase throws, sqLiteDatabase is null and no transaction was begun.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Applies the same insert-or-update rule as addOrModifyGroup to each group in one transaction,
     * so the whole list is written or none of it is. A repeated id in the list is inserted on its
     * first occurrence and updated on later ones, because each query sees earlier inserts of the
     * same transaction. There is no catch block: an exception rolls back in the finally block and
     * then reaches the caller. A list that Validators.isEmpty reports as empty returns without
     * opening the database.
     */
    public void addOrModifyGroupBatch(List<MsgGroup> groups) {
        if (Validators.isEmpty(groups)) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            
            for (MsgGroup group : groups) {
                Cursor cursor = sqLiteDatabase.query("msg_group", new String[] { "id" },
                        "id=?", new String[] { group.getId() }, null, null, null);

                boolean isExist = !cursor.moveToNext();
                cursor.close();

                if (isExist) {
                    sqLiteDatabase.insert("msg_group", null, group.toContentValues());
                }
                else {
                    if (!StringUtils.isEmpty(group.getName()) && !StringUtils.isEmpty(group.getMemberHash())) {
                        ContentValues values = new ContentValues();

                        if (!StringUtils.isEmpty(group.getName())) {
                            values.put("name", group.getName());
                        }
                        if (!StringUtils.isEmpty(group.getMemberHash())) {
                            values.put("member_hash", group.getMemberHash());
                        }

                        sqLiteDatabase.update("msg_group", values, "id=?", new String[] { group.getId() });
                    }
                }
            }
            
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }
}
