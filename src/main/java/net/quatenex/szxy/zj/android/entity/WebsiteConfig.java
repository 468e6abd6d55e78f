/*
 * Holds one region's site settings: an id, a name, and two URLs, stored in the website_config
 * table. A config can be built from a token array or through setters. toContentValues writes the
 * four fields under the column constants, and getAllColumns returns those names. toString returns
 * the region name.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 
 * 领区站点
 * 
 */
public class WebsiteConfig implements Serializable {

    private static final long serialVersionUID = -6177177961125538848L;

    public static final String TABLE_NAME = "website_config";

    public static final String REGION_ID = "region_id";
    public static final String REGION_NAME = "region_name";
    public static final String ETOH_URL = "etoh_url";
    public static final String WEIXIN_SERVER_URL = "weixin_server_url";

    private String regionId;
    private String regionName;
    private String etohUrl;
    private String weixinServerUrl;

    public WebsiteConfig() {}

    /**
     * Reads tokens by position: index 0 is the id, 1 the name, 2 the etoh URL and 3 the weixin
     * URL. For example, {"1", "A", "u1", "u2"} gives region "1" named "A". Any tokens after the
     * fourth are ignored. An array shorter than four throws ArrayIndexOutOfBoundsException, and a
     * null array throws NullPointerException.
     */
    public WebsiteConfig(String[] paramTokens) {
        this.regionId = paramTokens[0];
        this.regionName = paramTokens[1];
        this.etohUrl = paramTokens[2];
        this.weixinServerUrl = paramTokens[3];
    }

    /**
     * @return regionId
     */
    public String getRegionId() {
        return regionId;
    }

    /**
     * @param regionId 要设置的 regionId
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * @return regionName
     */
    public String getRegionName() {
        return regionName;
    }

    /**
     * @param regionName 要设置的 regionName
     */
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * @return etohUrl
     */
    public String getEtohUrl() {
        return etohUrl;
    }

    /**
     * @param etohUrl 要设置的 etohUrl
     */
    public void setEtohUrl(String etohUrl) {
        this.etohUrl = etohUrl;
    }

    /**
     * @return weixinServerUrl
     */
    public String getWeixinServerUrl() {
        return weixinServerUrl;
    }

    /**
     * @param weixinServerUrl 要设置的 weixinServerUrl
     */
    public void setWeixinServerUrl(String weixinServerUrl) {
        this.weixinServerUrl = weixinServerUrl;
    }

    /**
     * Builds a new ContentValues on every call, with all four fields keyed by their column names.
     * Null fields are stored as null column values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(REGION_ID, regionId);
        values.put(REGION_NAME, regionName);
        values.put(ETOH_URL, etohUrl);
        values.put(WEIXIN_SERVER_URL, weixinServerUrl);

        return values;
    }

    public static String[] getAllColumns() {
        String[] columns = new String[] { REGION_ID, REGION_NAME, ETOH_URL, WEIXIN_SERVER_URL };

        return columns;
    }

    /**
     * Returns only the region name, so converting this object to a string shows just that name, or
     * null when no name has been set.
     */
    @Override
    public String toString() {
        return regionName;
    }

}
