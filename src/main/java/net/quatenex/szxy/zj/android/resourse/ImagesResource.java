/*
 * Supplies drawable resource ids for the bottom tab bar, the chat toolbar and the chat emoticons.
 * Each getter builds a new list and copies it into an Integer array, so the array order is the
 * order the ids were added. The emoticon array and the emoticon map hold the same thirty
 * drawables, so they must be kept in step when one is added or removed.
 */
package net.quatenex.szxy.zj.android.resourse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;

public class ImagesResource {

	/**
	 * Four tab icons in their normal state; index i here pairs with index i of getPressedIconss,
	 * so both arrays must keep the same length and order.
	 */
	public static Integer[] getNormalIcons(){
		List<Integer> imgIds = new ArrayList<Integer>();
		imgIds.add(R.drawable.tabbtn1_normal);
		imgIds.add(R.drawable.tabbtn2_normal);
		imgIds.add(R.drawable.tabbtn3_normal);
		imgIds.add(R.drawable.tabbtn4_normal);
		return imgIds.toArray(new Integer[imgIds.size()]);
	}
	
	/**
	 * 获得底部tab按下的icon
	 * 
	 */
	public static Integer[] getPressedIconss(){
		// Pressed-state tab icons, one per tab, in the same order as getNormalIcons.
		List<Integer> imgIds = new ArrayList<Integer>();
		imgIds.add(R.drawable.tabbtn1_pressed);
		imgIds.add(R.drawable.tabbtn2_pressed);
		imgIds.add(R.drawable.tabbtn3_pressed);
		imgIds.add(R.drawable.tabbtn4_pressed);
		return imgIds.toArray(new Integer[imgIds.size()]);
	}
	
	/**
	 * 获得微信聊天工具图标
	 */
	public static Integer[] getWeiXinToolImages() {
		// Three chat toolbar icons in display order: photo, camera, emoticon.
		List<Integer> imgIds = new ArrayList<Integer>();
		imgIds.add(R.drawable.chat_tool_photo);
		imgIds.add(R.drawable.chat_tool_camera);
		imgIds.add(R.drawable.chat_tool_smile);
		return imgIds.toArray(new Integer[imgIds.size()]);
	}
	
	/**
	 * 获得微信聊天表情图标
	 */
	public static Integer[] getBgImages() {
		// Thirty emoticon drawables, index 0 to 29; the position in this array matches the map key
		// in getWeiXinToolImages2ResidMap, so index 7 is bq7 and has key "07".
		List<Integer> imgIds = new ArrayList<Integer>();
		imgIds.add(R.drawable.bq0);
		imgIds.add(R.drawable.bq1);
		imgIds.add(R.drawable.bq2);
		imgIds.add(R.drawable.bq3);
		imgIds.add(R.drawable.bq4);
		imgIds.add(R.drawable.bq5);
		imgIds.add(R.drawable.bq6);
		imgIds.add(R.drawable.bq7);
		imgIds.add(R.drawable.bq8);
		imgIds.add(R.drawable.bq9);
		imgIds.add(R.drawable.bq10);
		imgIds.add(R.drawable.bq11);
		imgIds.add(R.drawable.bq12);
		imgIds.add(R.drawable.bq13);
		imgIds.add(R.drawable.bq14);
		imgIds.add(R.drawable.bq15);
		imgIds.add(R.drawable.bq16);
		imgIds.add(R.drawable.bq17);
		imgIds.add(R.drawable.bq18);
		imgIds.add(R.drawable.bq19);
		imgIds.add(R.drawable.bq20);
		imgIds.add(R.drawable.bq21);
		imgIds.add(R.drawable.bq22);
		imgIds.add(R.drawable.bq23);
		imgIds.add(R.drawable.bq24);
		imgIds.add(R.drawable.bq25);
		imgIds.add(R.drawable.bq26);
		imgIds.add(R.drawable.bq27);
		imgIds.add(R.drawable.bq28);
		imgIds.add(R.drawable.bq29);
	    return imgIds.toArray(new Integer[imgIds.size()]);
	}
	
	/**
	 * Maps a two-digit, zero-padded code to an emoticon drawable, for example "05" to bq5 and "29"
	 * to bq29; a code such as "5" or "30" is not a key. ImgGetter4Bq uses this map to resolve
	 * image sources in HTML text.
	 */
	public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
		Map<String, Integer> map4Bq = new HashMap<String, Integer>();
		map4Bq.put("00", R.drawable.bq0);
		map4Bq.put("01", R.drawable.bq1);
		map4Bq.put("02", R.drawable.bq2);
		map4Bq.put("03", R.drawable.bq3);
		map4Bq.put("04", R.drawable.bq4);
		map4Bq.put("05", R.drawable.bq5);
		map4Bq.put("06", R.drawable.bq6);
		map4Bq.put("07", R.drawable.bq7);
		map4Bq.put("08", R.drawable.bq8);
		map4Bq.put("09", R.drawable.bq9);
		map4Bq.put("10", R.drawable.bq10);
		map4Bq.put("11", R.drawable.bq11);
		map4Bq.put("12", R.drawable.bq12);
		map4Bq.put("13", R.drawable.bq13);
		map4Bq.put("14", R.drawable.bq14);
		map4Bq.put("15", R.drawable.bq15);
		map4Bq.put("16", R.drawable.bq16);
		map4Bq.put("17", R.drawable.bq17);
		map4Bq.put("18", R.drawable.bq18);
		map4Bq.put("19", R.drawable.bq19);
		map4Bq.put("20", R.drawable.bq20);
		map4Bq.put("21", R.drawable.bq21);
		map4Bq.put("22", R.drawable.bq22);
		map4Bq.put("23", R.drawable.bq23);
		map4Bq.put("24", R.drawable.bq24);
		map4Bq.put("25", R.drawable.bq25);
		map4Bq.put("26", R.drawable.bq26);
		map4Bq.put("27", R.drawable.bq27);
		map4Bq.put("28", R.drawable.bq28);
		map4Bq.put("29", R.drawable.bq29);
		return map4Bq;
	}
}
