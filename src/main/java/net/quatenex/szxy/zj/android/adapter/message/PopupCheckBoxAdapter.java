/*
 * Shows each string from the parent list adapter with a checkbox whose state is read from the
 * caller's isSelectedList at the same position.
 */
package net.quatenex.szxy.zj.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

import net.quatenex.szxy.zj.android.R;

/**
 * 下拉选择框（PopupWindow）中的多选列表适配器，选中状态由调用者的列表保存
 */
public class PopupCheckBoxAdapter extends PopupListAdapter {
	/**
	 * Must be at least as long as the string list because getView reads it by position. This
	 * adapter only reads it and never writes checkbox changes back.
	 */
	private final List<Boolean> isSelectedList;
	private Context context;

	public PopupCheckBoxAdapter(Context context, List<String> list, List<Boolean> isSelectedList) {
		super(context, list);
		this.context = context;
		this.isSelectedList = isSelectedList;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_checkbox_item, null);
		}

		CheckBox listCheckBox = (CheckBox) super.getView(pos, convertView, parent).findViewById(R.id.listCheckBox);
		// Setting the checkbox on every call means a recycled row never keeps another position's
		// checked state.
		listCheckBox.setChecked(isSelectedList.get(pos));

		return convertView;
	}

}
