/*
 * Shows one attendance-statistics row per schedule period, with the period name and four
 * description/count pairs taken from that period's detail list. getView inflates a new row on
 * every call and reads details strictly by index, so a detail's place in the list decides which
 * label pair it fills.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.zj.android.entity.kaoqin.ClassScheduleStatistic;

public class TeaAttendanceAdapter extends BaseAdapter{

	private final Context context;

	private ArrayList<ClassScheduleStatistic> classScheduleStatistics;

	public TeaAttendanceAdapter(Context context,ArrayList<ClassScheduleStatistic> classScheduleStatistics) {
		super();
		this.context = context;
		this.classScheduleStatistics = classScheduleStatistics;
	}
	@Override
	public int getCount() {
		// Row count follows the list size, so the list must be non-null when the adapter is
		// created and for as long as it is attached.
		return classScheduleStatistics.size();
	}
	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; code that needs a row's statistic must read it from
		// the list passed to the constructor.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View grid;
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is not reused, so each bind inflates the row and looks up all nine views
		// again.
		grid =  inflater.inflate(R.layout.attendance_item_tea, null);
		TextView timePeriodText = (TextView) grid.findViewById(R.id.timePeriodText);
		TextView lateDesText = (TextView) grid.findViewById(R.id.lateDesText);
		TextView lateNumText = (TextView) grid.findViewById(R.id.lateNumText);
		TextView weiskDesText = (TextView) grid.findViewById(R.id.weiskDesText);
		TextView weiskNumText = (TextView) grid.findViewById(R.id.weiskNumText);
		TextView normalDesText = (TextView) grid.findViewById(R.id.normalDesText);
		TextView normalNumText = (TextView) grid.findViewById(R.id.normalNumText);
		TextView sendMsgDesText = (TextView) grid.findViewById(R.id.sendMsgDesText);
		TextView sendMsgNumText = (TextView) grid.findViewById(R.id.sendMsgNumText);

		ClassScheduleStatistic css=classScheduleStatistics.get(position);
		timePeriodText.setText(css.getSchedule().getName());
		List<ClassScheduleDetail> cls = css.getClassScheduleDetailList();
		// Indices 0 to 3 fill the late, weisk, normal and sendMsg fields in that order. A detail
		// list with fewer than four entries throws IndexOutOfBoundsException, and any entries past
		// the fourth are ignored.
		lateDesText.setText(cls.get(0).getDescription());
		lateNumText.setText(cls.get(0).getCount());
		weiskDesText.setText(cls.get(1).getDescription());
		weiskNumText.setText(cls.get(1).getCount());
		normalDesText.setText(cls.get(2).getDescription());
		normalNumText.setText(cls.get(2).getCount());
		sendMsgDesText.setText(cls.get(3).getDescription());
		sendMsgNumText.setText(cls.get(3).getCount());
		return grid;
	}

}
