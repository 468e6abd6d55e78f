/*
 * Fills a 40-cell timetable grid in which each cell is one lesson slot. The first line of a cell
 * shows the matching course's subject. The second line shows the class name for a teacher user and
 * the teacher name for anyone else. getView builds a fresh cell for every position and scans the
 * whole course list for the first course whose day and section map to that position; cells with no
 * match keep the layout's default text.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.CourseInfo;
import net.quatenex.szxy.zj.android.enums.UserType;
import net.quatenex.szxy.zj.android.util.DisplayUtils;

public class ScheduleTextViewAdapter extends BaseAdapter{

	private final Activity context;
	private final ArrayList<CourseInfo> courseList;
	private int userType;
	public ScheduleTextViewAdapter(Activity context,ArrayList<CourseInfo> courseList,int userType) {
		super();
		this.context=context;
		this.courseList = courseList;
		this.userType = userType;
	}
	@Override
	public int getCount() {
		// The position formula steps five cells per section, so 40 cells hold sections 1 to 8; a
		// course that maps outside 0..39 is never shown.
		return 40;
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View grid;
		LayoutInflater inflater = LayoutInflater.from(context);
		grid =  inflater.inflate(R.layout.grideview_schedule_item, null);
		// -1 is MATCH_PARENT width, and the height is a fixed 60dp converted to pixels for the
		// device.
		grid.setLayoutParams(new AbsListView.LayoutParams(-1, (int)DisplayUtils
				.getPxByDp(context, 60)));
		final TextView grid_tex1 = (TextView)grid.findViewById(R.id.gridTextview1);
		final TextView grid_tex2 = (TextView)grid.findViewById(R.id.gridTextview2);
		if(userType==UserType.TEACHER.getValue()){
			for (CourseInfo courseInfo : courseList) {
				// Day value 2 maps to offset 0 and each section adds a row of five, so a course
				// with day 4 and section 3 lands at 2 + 10 = 12; the break keeps only the first
				// course found for a cell.
				int dayOfWeek= courseInfo.getDayOfWeek()-2;
				int section= (courseInfo.getSection()-1)*5;
				if(position==(dayOfWeek+section)){
					grid_tex1.setText(courseInfo.getSubjectName());
					grid_tex2.setText(courseInfo.getClassName());
					break;
				}
			}
		}else{
			for (CourseInfo courseInfo : courseList) {
				int dayOfWeek= courseInfo.getDayOfWeek()-2;
				int section= (courseInfo.getSection()-1)*5;
				if(position==(dayOfWeek+section)){
					grid_tex1.setText(courseInfo.getSubjectName());
					grid_tex2.setText(courseInfo.getTeacherName());
					break;
				}
			}
		}

		return grid;
	}
}
