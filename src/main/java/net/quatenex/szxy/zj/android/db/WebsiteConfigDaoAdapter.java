/*
 * Reads and writes WebsiteConfig rows in the "website_config" table through the delete,
 * insertBatch, updateBatch and query helpers inherited from BasicDao2. Query results become
 * objects through the inner row mapper. The region id is the key both for batch updates and for
 * the lookup map built from a full query.
 */
package net.quatenex.szxy.zj.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.WebsiteConfig;

public class WebsiteConfigDaoAdapter extends BasicDao2 {
    /**
     * Columns are looked up by name, so the projection passed to query must include all four of
     * these columns.
     */
    private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig> {
        @Override
        public WebsiteConfig mapRow(Cursor cursor, int rowNum) throws SQLException {
            WebsiteConfig websiteConfig = new WebsiteConfig();
            websiteConfig.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            websiteConfig.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
            websiteConfig.setEtohUrl(cursor.getString(cursor.getColumnIndex("etoh_url")));
            websiteConfig.setWeixinServerUrl(cursor.getString(cursor.getColumnIndex("weixin_server_url")));
            return websiteConfig;
        }
    }

    public void removeAllWebsiteConfigs() {
        // No where clause or arguments are passed, so the call is aimed at the whole table.
        delete("website_config", null, null);
    }

    public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        // A null or empty argument list returns before any database call.
        if (websiteConfigs == null || websiteConfigs.length == 0) {
            return;
        }

        List<ContentValues> values = new ArrayList<ContentValues>();
        for (WebsiteConfig websiteConfig : websiteConfigs) {
            values.add(websiteConfig.toContentValues());
        }
        // Values are built in argument order and handed over as one batch.
        insertBatch("website_config", null, values);
    }

    public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        if (websiteConfigs == null || websiteConfigs.length == 0) {
            return;
        }

        List<ContentValues> mValues = new ArrayList<ContentValues>();
        List<String[]> mWhereArgs = new ArrayList<String[]>();
        for (WebsiteConfig websiteConfig : websiteConfigs) {
            ContentValues values = websiteConfig.toContentValues();
            // The region id is dropped from the values to set and used only in the where clause.
            // mValues and mWhereArgs stay index-aligned, so update i matches the row whose
            // region_id equals the id of config i.
            values.remove("region_id");

            mValues.add(values);
            mWhereArgs.add(new String[] { websiteConfig.getRegionId() });
        }

        updateBatch("website_config", mValues, "region_id" + "=?", mWhereArgs);
    }

    public List<WebsiteConfig> getAllWebsiteConfigs() {
        return query("website_config", WebsiteConfig.getAllColumns(), null, null, null, null, null, new MMultiRowMapper());
    }

    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
        Map<String, WebsiteConfig> maps = new HashMap<String, WebsiteConfig>();
        // Null entries are skipped. If two rows share a region id, the later one replaces the
        // earlier one in the map.
        for (WebsiteConfig websiteConfig : getAllWebsiteConfigs()) {
            if (websiteConfig != null) {
                maps.put(websiteConfig.getRegionId(), websiteConfig);
            }
        }
        return maps;
    }
}
