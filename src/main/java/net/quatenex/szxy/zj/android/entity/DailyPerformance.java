/*
 * Mutable holder for a performance record being composed for the parents of chosen classes. Two
 * maps share class ids as keys: classId2IsAllSelectedMap marks whether a class is fully selected,
 * and classId2SelectedParentMap keeps that class's chosen parents so that the selection can be
 * restored. selectedReceiverList is the final receiver list and is set separately; nothing here
 * derives it from the maps. The getters hand back the stored objects themselves, not copies.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;
import java.util.Map;

/**
 * 表现记录
 * 
 */
public class DailyPerformance {

    // 当选中班级,年级时,需要为每个班级单独维护一个是否全选
    // 该map一定要跟classId2SelectedParentMap成对使用(以便班级信息的恢复)
    private Map<String, Boolean>        classId2IsAllSelectedMap;

    // 最终选中的人员列表
    private List<EtohUser>              selectedReceiverList;
    /**
     * This is the partner of classId2IsAllSelectedMap. It is keyed by the same class ids, so a key
     * added to or removed from one map has to be matched in the other.
     */
    private Map<String, List<EtohUser>> classId2SelectedParentMap;
    /**
     * smsSign starts as a non-null string, while content and the maps start null until they are
     * set.
     */
    private String                      smsSign       = "";
    private boolean                     isSaveTemplate;
    private String                      content;

    public List<EtohUser> getSelectedReceiverList() {
        return selectedReceiverList;
    }

    public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
        this.selectedReceiverList = selectedReceiverList;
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

    public Map<String, Boolean> getClassId2IsAllSelectedMap() {
        return classId2IsAllSelectedMap;
    }

    public void setClassId2IsAllSelectedMap(Map<String, Boolean> classId2IsAllSelectedMap) {
        this.classId2IsAllSelectedMap = classId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getClassId2SelectedParentMap() {
        return classId2SelectedParentMap;
    }

    public void setClassId2SelectedParentMap(Map<String, List<EtohUser>> classId2SelectedParentMap) {
        this.classId2SelectedParentMap = classId2SelectedParentMap;
    }
}
