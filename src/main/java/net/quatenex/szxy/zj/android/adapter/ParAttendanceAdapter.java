/*
 * Shows one attendance day per row: the student's name, the date, and a vertical timeline with one
 * item per record of that day. Each row is inflated new, and for every record a timeline item is
 * inflated, filled with its time and type, coloured by type, and appended to the row's container.
 * A day with no records shows the no-record text instead.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zj.android.entity.kaoqin.ScheduleRecordDetail;

/**
 * Row data is read straight from the list stored at construction; nothing here replaces it later.
 */
public class ParAttendanceAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<DayScheduleRecord> dayScheduleRecordList;
	

	public ParAttendanceAdapter(Context context,
			ArrayList<DayScheduleRecord> dayScheduleRecordList) {
		super();
		this.context = context;
		this.dayScheduleRecordList = dayScheduleRecordList;
	}

	@Override
	public int getCount() {
		// The row count is the size of the day list given at construction.
		return dayScheduleRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row on every call matters here: timeline items are added to the row's container,
		// so a reused row would still hold the previous day's items.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.attendance_list_item, null);

		TextView stuNameText = (TextView) itemView
				.findViewById(R.id.stuNameText);
		TextView recordDateText = (TextView) itemView
				.findViewById(R.id.recordDateText);

		stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
		recordDateText.setText(dayScheduleRecordList.get(position)
				.getRecordDateStr());

		LinearLayout attendanceLayout = (LinearLayout) itemView
				.findViewById(R.id.parAttendanceLayout);
		
		// The detail list must not be null, since its size is read right away.
		ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(position)
				.getScheduleRecordDetailList();

		if (scheduleRecordDetailList.size() > 0) {

			for (int i = 0; i < scheduleRecordDetailList.size(); i++) {

				RelativeLayout attendanceItemLayout = (RelativeLayout) LayoutInflater.from(context)
						.inflate(R.layout.attendance_item, null);

				TextView timeText = (TextView) attendanceItemLayout
						.findViewById(R.id.timeText);
				ImageView timeZhou1 = (ImageView) attendanceItemLayout
						.findViewById(R.id.timeZhou1);
				ImageView timePoint = (ImageView) attendanceItemLayout
						.findViewById(R.id.timePoint);
				ImageView timeZhou2 = (ImageView) attendanceItemLayout
						.findViewById(R.id.timeZhou2);
				TextView timeDesText = (TextView) attendanceItemLayout
						.findViewById(R.id.timeDesText);

				// The lines above and below the dot are hidden at the ends so the timeline starts
				// and stops at a dot: the first item hides the upper line, the last hides the
				// lower one, and middle items show both. With a single record only the first case
				// runs, so its lower line stays visible.
				if (i == 0) {
					timeZhou1.setVisibility(View.INVISIBLE);
					timeZhou2.setVisibility(View.VISIBLE);
				} else if (i == scheduleRecordDetailList.size() - 1) {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.INVISIBLE);
				} else if (i != 0 && i != scheduleRecordDetailList.size() - 1) {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.VISIBLE);
				}

				timeText.setText(scheduleRecordDetailList.get(i).getRecordTimeStr());
				timeDesText.setText(scheduleRecordDetailList.get(i).getScheduleType());

				// The dot colour follows the type text: red for late, early leave and leaving
				// school, green for normal, entering school and 均可, gray for not clocked in; any
				// other type keeps the layout's dot.
				if ("迟到".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "早退".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "离校".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint.setBackgroundResource(R.drawable.icon_dot_red);
				} else if ("正常".equals(scheduleRecordDetailList.get(i).getScheduleType())
								|| "进校".equals(scheduleRecordDetailList.get(i).getScheduleType())
								|| "均可".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint.setBackgroundResource(R.drawable.icon_dot_green);
				} else if ("未打卡".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint
							.setBackgroundResource(R.drawable.icon_dot_gray);
				}

				// Items are appended in list order, so the timeline reads top to bottom in the
				// order of the detail list.
				attendanceLayout.addView(attendanceItemLayout);
			}

		} else {
			TextView noRecordText = (TextView) itemView
					.findViewById(R.id.noRecordText);
			// Made visible only for a day with no records.
			noRecordText.setVisibility(View.VISIBLE);
		}

		return itemView;
	}

}
