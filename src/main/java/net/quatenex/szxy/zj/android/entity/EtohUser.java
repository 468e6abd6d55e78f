/*
 * Models a row of the etoh_user table and converts it for Android SQLite storage. The column-name
 * constants feed both getAllColumns, used for queries, and toContentValues, used for writes, so a
 * new column has to be added in both places. Extension details are kept twice: as a DetailDto list
 * and as a flat extInfo string. setExtInfoList and the list-taking constructor rebuild the string,
 * while setExtInfo rebuilds the list. phone, sex, subject and isClientUser are not table columns,
 * and toContentValues never writes them. Equality and hashing depend on userId alone.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import net.quatenex.szxy.zj.android.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EtohUser implements Serializable {

    private static final long      serialVersionUID = -2243675680449535006L;

    public static final String     TABLE_NAME       = "etoh_user";

    public static final String     ACCOUNT_ID       = "account_id";          // 当前登录账号id

    public static final String     USER_ID          = "user_id";             // 用户id

    public static final String     USERNAME         = "username";            // 用户名(登录名)

    public static final String     NAME             = "name";                // 真实名字

    public static final String     OWNER_TYPE       = "owner_type";          // 等于数据字典中的id

    public static final String     EXT_INFO         = "ext_info";            // 其他信息 其实是扩展信息list转换而成的字符串

    public static final String     IS_FRIEND        = "is_friend";           // 是否好友(0 不是好友,1 是好友)

    public static final String     UPDATE_TIME      = "update_time";         // 更新时间

    public static final String     HEAD_ICON_URL    = "head_icon_url";       // 头像URL

    // 表中字段
    private String                 accountId;

    private String                 userId;

    private String                 username;

    private String                 name;

    private int                    ownerType;

    private Date                   updateTime;

    private String                 headIconUrl;

    private String                 extInfo;

    private boolean                isFriend;

    // 普通属性
    private String                 phone;

    private String                 sex;
    
    private String                 subject; // 科目
    
    /**
     * A runtime-only marker for the signed-in user; it defaults to false and is not part of the
     * stored row.
     */
    private boolean                isClientUser = false;  //当前客户端登录人员标识


    // 扩展属性(转换成list放到用户extInfo字段里)
    private ArrayList<DetailDto>   extInfoList;

    public EtohUser() {

    }

    /**
     * Calls generateExtInfoStr at once so that extInfo matches the given list. updateTime and
     * headIconUrl stay null, and toContentValues later substitutes the current time for a null
     * updateTime.
     */
    public EtohUser(String accountId, String userId, String username, String name, int ownerType, ArrayList<DetailDto> extInfoList, boolean isFriend) {
        this.accountId = accountId;
        this.userId = userId;
        this.username = username;
        this.name = name;
        this.ownerType = ownerType;
        this.extInfoList = extInfoList;
        this.generateExtInfoStr();
        this.isFriend = isFriend;
    }

    /**
     * 该方法被调用后,生成一个以特别字符拼好的字符串
     */
    private void generateExtInfoStr() {
        // Joins each name and value with "&&" and ends each pair with "||". For example, pairs
        // (a,1) and (b,2) first build "a&&1||b&&2||", and the two deletions below turn this into
        // "a&&1||b&&2". A null or empty list gives an empty string. A null name or value is
        // appended as the text null.
        if (extInfoList != null && !extInfoList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (DetailDto detailDto : extInfoList) {
                sb.append(detailDto.getName());
                sb.append("&&");
                sb.append(detailDto.getValue());
                sb.append("||");
            }
            // These two deletions remove the final "||". The list is non-empty in this branch, so
            // at least one separator is always present to remove.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
            extInfo = sb.toString();
        } else {
            extInfo = "";
        }
    }

    /**
     * 该方法被调用后,将extInfo字段中的值提取出来并转换成一个名值对list
     */
    private void generateExtInfoList() {
        // A fresh list is assigned before the checks, so an empty or null extInfo leaves an empty
        // list, not null, and no earlier entries remain.
        extInfoList = new ArrayList<DetailDto>();

        if (StringUtils.isEmpty(extInfo)) {
            return;
        }

        // commons-lang split treats its second argument as a set of separator characters and
        // merges adjacent ones, so "a&&1||b&&2" yields "a&&1" and "b&&2", and the inner split then
        // yields "a" and "1".
        String[] detailsStrArray = StringUtils.split(extInfo, "||");

        for (String detailsStr : detailsStrArray) {
            String[] array = StringUtils.split(detailsStr, "&&");
            // A piece with no value part, such as "a" or "a&&", splits to one element, and its
            // value becomes "".
            extInfoList.add(new DetailDto(array[0], array.length > 1 ? array[1] : ""));
        }
    }

    /**
     * Builds the values for an insert or update using the same keys that getAllColumns lists. The
     * map is new on each call, so changing it later does not affect this object.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(USER_ID, userId);
        contentValues.put(USERNAME, username);
        contentValues.put(NAME, name);
        contentValues.put(OWNER_TYPE, ownerType);
        contentValues.put(EXT_INFO, extInfo);
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        contentValues.put(IS_FRIEND, isFriend ? 1 : 0);
        // A null updateTime is replaced by the current time, so every row written through this
        // method carries an update time.
        contentValues.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        contentValues.put(HEAD_ICON_URL, headIconUrl);

        return contentValues;
    }

    /**
     * Returns a new array on every call, in the same order in which toContentValues puts its keys.
     */
    public static String[] getAllColumns() {
        return new String[] {
                ACCOUNT_ID, USER_ID,
                USERNAME, NAME,
                OWNER_TYPE, EXT_INFO,
                IS_FRIEND, UPDATE_TIME,
                HEAD_ICON_URL
        };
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public ArrayList<DetailDto> getExtInfoList() {
        return extInfoList;
    }

    /**
     * Regenerates extInfo from the new list. Later in-place edits to the list, for example through
     * getExtInfoList, do not reach extInfo, which is the value toContentValues stores.
     */
    public void setExtInfoList(ArrayList<DetailDto> extInfoList) {
        this.extInfoList = extInfoList;
        this.generateExtInfoStr();
    }

    /**
     * Reparses the string into a new list and discards any list set earlier. The string itself is
     * stored exactly as given.
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        this.generateExtInfoList();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isClientUser() {
        return isClientUser;
    }

    public void setClientUser(boolean isClientUser) {
        this.isClientUser = isClientUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
    
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Uses only userId, matching equals, so instances that share a userId but differ in accountId
     * or name collapse in a HashSet. A null userId gives 31 × 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EtohUser other = (EtohUser) obj;

        // Two users whose userId is null compare equal to each other.
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

}
