/*
 * Models a row of the friend_request table plus two display-only fields. Column-name constants
 * feed both getAllColumns, used for queries, and toContentValues, used for writes. READED and
 * UNREAD are the two read-state values, and a new instance starts unread. fromName and
 * fromEtohUser belong to no column, so they must be filled in after loading, and they are never
 * written back.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import net.quatenex.szxy.zj.android.util.DateUtils;

import java.util.Date;

public class FriendRequest {

    public static final String TABLE_NAME       = "friend_request"; // 好友请求

    public static final String ID               = "id";             // 主键

    public static final String ACCOUNT_ID       = "account_id";     // 本人账号id

    public static final String FROM_ACCOUNT_ID  = "from_account_id";// 发起请求人账号id

    public static final String STATE            = "state";          // 状态

    /**
     * The constant's value, verify_message, is the actual column name used in both the projection
     * and the written values.
     */
    public static final String VERITY_MESSAGE   = "verify_message"; // 认证信息

    public static final String CREATION_TIME    = "creation_time";  // 创建时间

    public static final String IS_READ          = "is_read";        // 是否已读

    // 1- 已读 0-未读(默认)
    public static final int    READED           = 1;

    /**
     * UNREAD is the default for isRead, so a request stored without calling setIsRead is written
     * with 0.
     */
    public static final int    UNREAD           = 0;

    private String             id;

    private String             accountId;

    private String             fromAccountId;

    private int                state;

    private String             verifyMessage;

    private Date               creationTime;

    /**
     * Starts as UNREAD, so a freshly created request is saved as unread unless it is marked
     * otherwise.
     */
    private int                isRead           = UNREAD;

    // 好友发送方名称
    private String             fromName;
    // 好友对象
    private EtohUser           fromEtohUser;

    /**
     * Lists the seven stored columns in the same order as toContentValues. fromName and
     * fromEtohUser are deliberately absent.
     */
    public static String[] getAllColumns() {
        return new String[] {
                ID, ACCOUNT_ID, FROM_ACCOUNT_ID, STATE, VERITY_MESSAGE, CREATION_TIME, IS_READ
        };
    }

    /**
     * creationTime goes to DateUtils.date2StringBySecond as it is, with no current-time fallback
     * like the one in EtohUser, so callers set it before storing. state is written as its raw int.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ID, id);
        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(FROM_ACCOUNT_ID, fromAccountId);
        contentValues.put(STATE, state);
        contentValues.put(VERITY_MESSAGE, verifyMessage);
        contentValues.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        contentValues.put(IS_READ, isRead);
        return contentValues;
    }

    /*********************************************************
     ****************** getter setter start ******************
     *********************************************************/
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Accepts any int; READED and UNREAD are the two values this class defines for the column.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * Not persisted; it stays null until a caller attaches the sender's EtohUser.
     */
    public EtohUser getFromEtohUser() {
        return fromEtohUser;
    }

    public void setFromEtohUser(EtohUser fromEtohUser) {
        this.fromEtohUser = fromEtohUser;
    }

}
