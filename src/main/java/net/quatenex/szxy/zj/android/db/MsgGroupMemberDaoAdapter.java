/*
 * Maintains the msg_group_member table, which links group ids to member account ids with one row
 * per pair. A group's members can be replaced wholesale, added only where the pair is missing, or
 * listed. Every database method takes the inherited lock and opens the database. The writing
 * methods run inside a transaction that commits only when all of their statements succeed.
 */
package net.quatenex.szxy.zj.android.db;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.entity.MsgGroupMember;
import net.quatenex.szxy.zj.android.util.LogUtils;

public class MsgGroupMemberDaoAdapter extends BasicDao2 {

    /**
     * Groups the members into sets by group id, so repeated pairs collapse, and then replaces each
     * group's members in a separate call. For (g1,a), (g1,b), (g1,a), (g2,c) the map holds g1 ->
     * {a,b} and g2 -> {c}, and afterwards g1 has exactly the rows a and b. Groups absent from the
     * list are untouched, and each group commits on its own, so a failure in one does not undo
     * groups already written.
     */
    public void insertGroupMembersByDelAdd(List<MsgGroupMember> msgGroupMembers) {
        if (Validators.isEmpty(msgGroupMembers)) {
            return;
        }
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();

        for (MsgGroupMember msgGroupMember : msgGroupMembers) {
            Set<String> accountIds = map.get(msgGroupMember.getGroupId());
            if (accountIds == null) {
                accountIds = new HashSet<String>();
                map.put(msgGroupMember.getGroupId(), accountIds);
            }

            accountIds.add(msgGroupMember.getAccountId());
        }

        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
            removeAndAddGroupMembers(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 根据群组Id获取相关成员Id
     * 
     * @param groupId
     *            群组Id
     * @return
     */
    public ArrayList<String> getMemberAccountIds(String groupId) {
        // Returns the account ids in the order the cursor yields them; the list is empty when the
        // group has no members or an exception is logged.
        ArrayList<String> accountIds = new ArrayList<String>();

        try {
            lock.lock();
            SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
            Cursor cursor = sqLiteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(),
                    "group_id=?",
                    new String[] { groupId },
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                accountIds.add(cursor.getString(cursor.getColumnIndex("account_id")));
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

        return accountIds;
    }

    /**
     * Deletes every member row of the group and inserts one row per account id in the same
     * transaction, so if any insert throws, the rollback restores the previous members. A null or
     * empty set returns early, so this never clears a group without refilling it.
     */
    public void removeAndAddGroupMembers(String groupId, Set<String> accountIds) {
        if (accountIds == null || accountIds.size() == 0) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            sqLiteDatabase.delete("msg_group_member", "group_id=?", new String[] { groupId });

            for (String accountId : accountIds) {
                sqLiteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, accountId).toContentValues());
            }

            sqLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Inserts only the group and account pairs that have no row yet; existing members, including
     * ones not in the set, are kept.
     */
    public void addGroupMembersIfNotExists(String groupId, Set<String> accountIds) {
        if (accountIds == null || accountIds.size() == 0) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();

            for (String accountId : accountIds) {
                Cursor cursor = sqLiteDatabase.query("msg_group_member", MsgGroupMember.getAllColumns(),
                        "group_id=? AND account_id=?",
                        new String[] { groupId, accountId }, null, null, null);

                boolean isExist = cursor.moveToNext();
                cursor.close();
                if (!isExist) {
                    sqLiteDatabase.insert("msg_group_member", null, new MsgGroupMember(groupId, accountId).toContentValues());
                }
            }

            sqLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception e) {
            LogUtils.error(e);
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
