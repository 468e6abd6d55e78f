/*
 * Shows drawable resource ids as plain image views, one per array entry, each tagged with its own
 * id so a click handler can read back which resource was picked.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class WeixinImageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty, but the constructor overwrites it; a null array passed in makes getCount
	 * throw.
	 */
	private Integer[] currentImageIds = new Integer[0]; // 有数据的图片IDS

	public WeixinImageAdapter(Context context, Integer[] currentImageIds) {
		this.context = context;
		this.currentImageIds = currentImageIds;
	}

	public int getCount() {
		return currentImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview = new ImageView(context);
		imageview.setImageResource(currentImageIds[position]);
		imageview.setTag(currentImageIds[position]);

		return imageview;
	}

	public Integer[] getCurrentImageIds() {
		return currentImageIds;
	}

	/**
	 * Swapping the array does not redraw the view, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setCurrentImageIds(Integer[] currentImageIds) {
		this.currentImageIds = currentImageIds;
	}
}
