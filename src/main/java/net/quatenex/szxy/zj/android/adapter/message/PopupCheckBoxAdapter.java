package net.quatenex.szxy.zj.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zj.android.R;

/**
 * 下拉选择框（PopupWindow）中的多选列表适配器，选中状态由调用者的列表保存
 */
public class PopupCheckBoxAdapter extends BaseAdapter {
	private final List<String> list;
	private final List<Boolean> isSelectedList;
	private Context context;

	public PopupCheckBoxAdapter(Context context, List<String> list, List<Boolean> isSelectedList) {
		this.context = context;
		this.list = list;
		this.isSelectedList = isSelectedList;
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
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_checkbox_item, null);
		}

		TextView listText = (TextView) convertView.findViewById(R.id.listText);
		CheckBox listCheckBox = (CheckBox) convertView.findViewById(R.id.listCheckBox);
		listText.setText(list.get(pos));
		listCheckBox.setChecked(isSelectedList.get(pos));

		return convertView;
	}

}
