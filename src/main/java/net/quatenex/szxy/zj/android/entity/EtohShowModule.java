/*
 * Serializable description of one home-screen entry: an int image resource id, a display text and
 * a ModuleType. Instances are built with the three-argument constructor or the setters, and are
 * read through the getters. Because the class is Serializable, it can be passed whole where
 * serialized objects are expected.
 */
package net.quatenex.szxy.zj.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.zj.android.enums.ModuleType;

public class EtohShowModule implements Serializable {

    /**
     * The fixed serialVersionUID lets previously serialized instances still deserialize after
     * compatible field changes. It only needs changing when the serialized form changes
     * incompatibly.
     */
    private static final long serialVersionUID = 2709554033230942069L;

    private int               appItemImageRes;                        // 首页图标
    private String            appItemText;                            // 模块标识名称
    private ModuleType        appItemModuleType;                      // 首页模块类型

    /*********************************************************
     ****************** getter setter start ******************
     *********************************************************/
    public EtohShowModule() {
    }
    
    /**
     * All three fields are set at once; the no-argument constructor leaves the resource id 0 and
     * both references null.
     */
    public EtohShowModule(int appItemImageRes, String appItemText, ModuleType appItemModuleType) {
        this.appItemImageRes = appItemImageRes;
        this.appItemText = appItemText;
        this.appItemModuleType = appItemModuleType;
    }

    public int getAppItemImageRes() {
        return appItemImageRes;
    }

    public void setAppItemImageRes(int appItemImageRes) {
        this.appItemImageRes = appItemImageRes;
    }

    public String getAppItemText() {
        return appItemText;
    }

    public void setAppItemText(String appItemText) {
        this.appItemText = appItemText;
    }

    public ModuleType getAppItemModuleType() {
        return appItemModuleType;
    }

    public void setAppItemModuleType(ModuleType appItemModuleType) {
        this.appItemModuleType = appItemModuleType;
    }

}
