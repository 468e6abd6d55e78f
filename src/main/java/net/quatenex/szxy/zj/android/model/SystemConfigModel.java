/*
 * Gives access to the app's version code, version name, icon and a secondary version code through
 * one shared instance. instance(context) always overwrites the stored context, so a context must
 * be passed before any getter runs. The first three values are looked up through VersionUtils
 * against Main.class, and the secondary code comes from stored preferences.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.VersionUtils;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.enums.Types;

import net.quatenex.szxy.zj.android.Main;

/**
 * <p>title:系统配置Model</p>
 */
public class SystemConfigModel {

    private static final SystemConfigModel systemConfig = new SystemConfigModel();

    private Context context;

    private SystemConfigModel() {

    }

    public static SystemConfigModel instance(final Context context) {
        systemConfig.context = context;
        return systemConfig;
    }

    /**
     * 获取当前的版本号
     * @return
     */
    public int getVersionCode() {
        return VersionUtils.getVersionCode(context, Main.class);
    }
    /**
     * 获取应用图标
     * @return
     */
    public int getApplicationIcon(){
    	return VersionUtils.getApplicationIcon(context, Main.class);
    }

    /**
     * 获取当前的版本名称
     * @return
     */
    public String getVersionName() {
        return VersionUtils.getVersionName(context, Main.class);
    }

    /**
     * 获取应用次级版本号
     *
     * @return
     */
    public int getSecondaryVersionCode() {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The value is read as an integer under "szxy.secondaryVersionCode", falling back to 1
        // when nothing is stored, and is then cast to Integer.
        return (Integer) preferenceModel.getSystemProperties("szxy.secondaryVersionCode", 1, Types.INTEGER);
    }
}
