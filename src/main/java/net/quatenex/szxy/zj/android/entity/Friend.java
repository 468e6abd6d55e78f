/*
 * Models a row of the friend table that links an owner account id to a friend account id with a
 * friend_hash value. getAllColumns and toContentValues use the same three constants, so the
 * projection used in queries and the values used in writes stay aligned. The class has only the
 * implicit constructor, and every field starts null.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

public class Friend {

    public static final String TABLE_NAME        = "friend";

    public static final String ACCOUNT_ID        = "account_id";         // 本人账号id

    public static final String FRIEND_ACCOUNT_ID = "friend_account_id";  // 好友账号id

    public static final String FRIEND_HASH       = "friend_hash";

    private String             accountId;

    private String             friendAccountId;

    private String             friendHash;

    /**
     * Returns a new array on each call, in the same order that toContentValues uses.
     */
    public static String[] getAllColumns() {
        return new String[] {
                ACCOUNT_ID, FRIEND_ACCOUNT_ID, FRIEND_HASH
        };
    }

    /**
     * Every field is put even when it is null, so a write carries all three columns.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(FRIEND_ACCOUNT_ID, friendAccountId);
        contentValues.put(FRIEND_HASH, friendHash);

        return contentValues;
    }

    /*********************************************************
     ****************** getter setter start ******************
     *********************************************************/
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendAccountId() {
        return friendAccountId;
    }

    public void setFriendAccountId(String friendAccountId) {
        this.friendAccountId = friendAccountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

}
