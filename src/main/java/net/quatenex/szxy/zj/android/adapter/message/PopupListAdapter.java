/*
 * Shows a list of strings as one text row each, in list order. getView reuses a recycled row when
 * the list view passes one in, and inflates a new row only when none is given; either way it
 * writes the string at that position into the row's text view.
 */
package net.quatenex.szxy.zj.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zj.android.R;

/**
 * 下拉选择框（PopupWindow）中的单选列表适配器
 */
public class PopupListAdapter extends BaseAdapter {
	private final List<String> list;
	private Context context;

	public PopupListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow the list order and shift if entries are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_popupwindow_item, null);
		}

		TextView listText = (TextView) convertView.findViewById(R.id.listText);
		listText.setText(list.get(pos));

		return convertView;
	}

}
