/*
 * Mutable holder for a homework message being composed for one chosen class and subject, with an
 * SMS signature, a save-as-template flag and the text. It has no initializers, so every reference
 * starts null and the flag starts false.
 */
package net.quatenex.szxy.zj.android.entity;

public class Homework {

    /**
     * Unlike ClassNotice, which keeps lists of classes and grades, this holds a single Subject and
     * a single Clazz.
     */
    private Subject selectedSubject;
    private Clazz selectedClass;
    private String      smsSign;      // 短信签名
    private boolean     isSaveTemplate;
    private String      content;
    
    public Subject getSelectedSubject() {
        return selectedSubject;
    }
    public void setSelectedSubject(Subject selectedSubject) {
        this.selectedSubject = selectedSubject;
    }
    public Clazz getSelectedClass() {
        return selectedClass;
    }
    public void setSelectedClass(Clazz selectedClass) {
        this.selectedClass = selectedClass;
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
