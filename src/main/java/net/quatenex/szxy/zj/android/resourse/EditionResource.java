/*
 * Builds a new map from version-name strings to the update notes for that version; a version with
 * several points joins them with CRLF line breaks, so each point shows on its own line.
 */
package net.quatenex.szxy.zj.android.resourse;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新说明资源类
 * 
 */
public class EditionResource {

	public static Map<String, String> getVersionName2EditionDesMap() {
		Map<String, String> contentMap = new HashMap<String, String>();
		//2.5.0
		contentMap.put("2.5.0", "1.客户端性能优化。");
		contentMap.put("2.5.1", "1.客户端性能优化。");
		//2.5.2
		StringBuilder content_2_5_2_sb = new StringBuilder();
		// Each point except the last ends with "\r\n"; a version name not put here, such as one
		// not yet released, returns null from get on the map.
		content_2_5_2_sb.append("1、增加了帐号登录验证；\r\n");
		content_2_5_2_sb.append("2、增加了教师发送家校短信单日发送量的控制。");
		contentMap.put("2.5.2", content_2_5_2_sb.toString());
		//2.5.3
		StringBuilder content_2_5_3_sb = new StringBuilder();
		content_2_5_3_sb.append("1、已知bug修改");
		contentMap.put("2.5.3", content_2_5_3_sb.toString());
		//2.5.4
		StringBuilder content_2_5_4_sb = new StringBuilder();
		content_2_5_4_sb.append("1、已知bug修改；\r\n");
		content_2_5_4_sb.append("2、兼容安卓10系统。");
		contentMap.put("2.5.4", content_2_5_4_sb.toString());
		return contentMap;
	}
}
