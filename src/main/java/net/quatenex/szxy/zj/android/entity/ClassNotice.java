/*
 * Mutable holder for a class notice being composed: the chosen classes and grades, an SMS
 * signature, a save-as-template flag and the message text. No field has an initializer, so the
 * lists and strings start null and the flag starts false.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 班级公告
 * 
 */
public class ClassNotice {

    private List<Clazz> selectedClassList;
    private List<Grade> selectedGradeList;
    private String      smsSign;      // 短信签名
    /**
     * The boolean field is named isSaveTemplate, but its accessors are isSaveTemplate and
     * setSaveTemplate, the bean pattern for a boolean property called saveTemplate.
     */
    private boolean     isSaveTemplate;
    private String      content;
    
    public List<Clazz> getSelectedClassList() {
        return selectedClassList;
    }
    public void setSelectedClassList(List<Clazz> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }
    public List<Grade> getSelectedGradeList() {
        return selectedGradeList;
    }
    public void setSelectedGradeList(List<Grade> selectedGradeList) {
        this.selectedGradeList = selectedGradeList;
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
