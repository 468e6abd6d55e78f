/*
 * Resolves image sources found in HTML text into emoticon drawables, looking each source up in the
 * given code-to-resource map and sizing every image to the fixed width and height given at
 * construction.
 */
package net.quatenex.szxy.zj.android.resourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

public class ImgGetter4Bq implements Html.ImageGetter {
	
	private final Context context;
	private final Map<String, Integer> bqImageMap;
	private final int width,height;
	
	public ImgGetter4Bq(final Context context, final Map<String, Integer> map4Bq, final int width, final int height) {
		this.context = context;
		this.bqImageMap = map4Bq;
		this.width = width;
		this.height = height;
	}

	@Override
	public Drawable getDrawable(final String source) {// source:标识id
		// 根据id从资源中取得Drawable对象，未知id使用"00"
		int id = bqImageMap.containsKey(source) ? bqImageMap.get(source) : bqImageMap.get("00");
		Drawable d = context.getResources().getDrawable(id);
		// The bounds set the size at which the image is drawn in the text; each call loads the
		// drawable again and sets the bounds on that instance.
		d.setBounds(0, 0, width, height);
		return d;
	}
}
