/* Stand-in for the bigapple Android helper library: told when an image cache entry has been cleared. */
package com.selmelia.andframe.bigapple.bitmap;

public interface AfterClearCacheListener {

	/**
	 * @param flag 清除的缓存条数
	 */
	void afterClearCache(int flag);

}
