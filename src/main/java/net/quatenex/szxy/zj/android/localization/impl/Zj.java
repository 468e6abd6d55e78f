/*
 * Keeps every base-class default except the region id, which becomes 330000.
 */
package net.quatenex.szxy.zj.android.localization.impl;

import net.quatenex.szxy.zj.android.localization.BasicResourse;

public class Zj extends BasicResourse{

	public Zj(){
		this.regionId = "330000";
	}
}
