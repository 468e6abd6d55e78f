/*
 * Holds three independent boolean flags that callers set and read through bean accessors. The
 * class has only the implicit constructor, so every flag starts false until a setter changes it.
 */
package net.quatenex.szxy.zj.android.entity;

public class CheckLogin {

    /**
     * None of the three flags depends on another, and the class never checks them together;
     * combining them is up to the caller.
     */
    private boolean    needBind;
    private boolean    needValidate;
    private boolean    needModify;

    /*********************************************************
     ****************** getter setter start ******************
     *********************************************************/
    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isNeedValidate() {
        return needValidate;
    }

    public void setNeedValidate(boolean needValidate) {
        this.needValidate = needValidate;
    }

    public boolean isNeedModify() {
        return needModify;
    }

    public void setNeedModify(boolean needModify) {
        this.needModify = needModify;
    }
}
