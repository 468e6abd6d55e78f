/*
 * Looks up website configurations. Each call to getAllWebsiteConfigs creates a new
 * WebsiteConfigDaoAdapter and fetches the full list again. getWebsiteConfig scans that list for a
 * region id.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zj.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;

/**
 * <p>description:网站配置Model</p>
 */
public class WebsiteConfigModel {
	
	private final Context context;
	
	public WebsiteConfigModel(Context context) {
		this.context = context;
	}

	public List<WebsiteConfig> getAllWebsiteConfigs(){
		WebsiteConfigDaoAdapter websiteConfigAdapter = new WebsiteConfigDaoAdapter();
		return websiteConfigAdapter.getAllWebsiteConfigs();
	}
	/**
	 * 通过指定的地区ID获取网站配置
	 * @param regionId
	 * @return
	 */
	public WebsiteConfig getWebsiteConfig(String regionId){
		// A null region id returns null without loading any configurations.
		if(regionId == null){
			return null;
		}
		
		List<WebsiteConfig> websiteConfigs = getAllWebsiteConfigs();
		WebsiteConfig websiteConfig = null;

		int size = websiteConfigs.size();
		for(int i=0;i<size;i++){
			// The first match wins, and null is returned when nothing matches. Calling equals on
			// regionId means configurations whose region id is null never match.
			if(regionId.equals(websiteConfigs.get(i).getRegionId())){
				websiteConfig = websiteConfigs.get(i);
				break;
			}
				
		}
		return websiteConfig;
	}

}
