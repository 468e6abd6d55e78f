/*
 * Mutable holder for a colleague notice whose receivers can come from several staff groups. Two
 * maps keyed by the same group id work as a pair: one records whether each group is fully
 * selected, and the other remembers that group's individual picks. allSelectedReceiverList holds
 * the combined receivers. The class never keeps these three in step; callers fill and read them
 * through the accessors. The getters return the stored map and list objects themselves, so changes
 * made to what they return change this object.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;
import java.util.Map;

/**
 * 同事通知
 * 
 */
public class ColleagueMessage {

    // 教职工组有可能有多个组的人,所以用map 该字段跟下面的groupId2SelectedReceiverListMap一起用
    private Map<String, Boolean>        groupId2IsAllSelectedMap;
    // 如果groupId2IsAllSelectedMap 中为false,从这里取值(为了达到记住每个组选择的人员){groupId=List<人员>}
    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap;
    /**
     * Filled by callers, separately from the two per-group maps; nothing here derives it from
     * them, so after a group's selection changes, this list must be updated as well.
     */
    private List<EtohUser>              allSelectedReceiverList;
    /**
     * smsSign starts as a non-null string, unlike the signature fields in ClassNotice and
     * Homework, which start null.
     */
    private String                      smsSign       = "";
    private boolean                     isSaveTemplate;
    private String                      content;

    /**
     * 获取所有组的全选情况(将来添加 组 的时候,需要维护该map)
     * 
     * @return
     */
    public Map<String, Boolean> getGroupId2IsAllSelectedMap() {
        return groupId2IsAllSelectedMap;
    }

    public void setGroupId2IsAllSelectedMap(Map<String, Boolean> groupId2IsAllSelectedMap) {
        this.groupId2IsAllSelectedMap = groupId2IsAllSelectedMap;
    }

    /**
     * 获取所有组的接收人列表(将来添加 组 的时候,需要维护该map)
     * 
     * @return
     */
    public Map<String, List<EtohUser>> getGroupId2SelectedReceiverListMap() {
        return groupId2SelectedReceiverListMap;
    }

    public void setGroupId2SelectedReceiverListMap(Map<String, List<EtohUser>> groupId2SelectedReceiverListMap) {
        this.groupId2SelectedReceiverListMap = groupId2SelectedReceiverListMap;
    }

    /**
     * 所有接收人列表(不管多少个组 家长,教职工)
     * 
     * @return
     */
    public List<EtohUser> getAllSelectedReceiverList() {
        return allSelectedReceiverList;
    }

    public void setAllSelectedReceiverList(List<EtohUser> allSelectedReceiverList) {
        this.allSelectedReceiverList = allSelectedReceiverList;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSaveTemplate() {
        return isSaveTemplate;
    }

    public void setSaveTemplate(boolean isSaveTemplate) {
        this.isSaveTemplate = isSaveTemplate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
