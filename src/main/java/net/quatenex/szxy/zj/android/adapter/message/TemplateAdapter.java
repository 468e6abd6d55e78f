/*
 * Lists template text strings, and a per-position flag map decides whether a row is drawn
 * expanded: with no detail button, full width, no line limit and a highlighted background.
 */
package net.quatenex.szxy.zj.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;

/**
 * 对应模板适配器
 */
public class TemplateAdapter extends BaseAdapter{
	private final List<String> list;
	private Map<Integer, Boolean> itemPosition2IsOnclickMap;
	private Context context;
	public TemplateAdapter(Context context, List<String> list,Map<Integer, Boolean> itemPosition2IsOnclickMap) {
		// A null list is replaced by an empty one so getCount returns 0 instead of throwing.
		if(list == null) {
			list = new ArrayList<String>();
		}
		this.context = context;
		this.list = list;
		this.itemPosition2IsOnclickMap = itemPosition2IsOnclickMap;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View groupSingleView = inflater.inflate(R.layout.listview_template_item,null);
		
		TextView t1 = (TextView) groupSingleView.findViewById(R.id.t1);
		ImageButton btn_detail= (ImageButton) groupSingleView.findViewById(R.id.detail);
		
		String temp = list.get(pos);
		// The Boolean is unboxed, so the map needs an entry for every position, and a missing key
		// throws NullPointerException. Rows are freshly inflated, so unflagged rows need no reset
		// of the expanded styling.
		if(itemPosition2IsOnclickMap.get(pos)){
			btn_detail.setVisibility(View.GONE);
			t1.getLayoutParams().width=-1;
			t1.setMaxLines(Integer.MAX_VALUE);
			groupSingleView.setBackgroundResource(R.color.color_list_light);
		}
		
		t1.setText(temp);
		
		return groupSingleView;
	}
	
}
