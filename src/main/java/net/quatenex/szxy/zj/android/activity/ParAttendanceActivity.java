/*
 * Shows a list of DayScheduleRecord items that ParStudentMonthRecordTask fetches for the logged-in
 * user. onCreate sets the layout, then initWidgits sets the title, wires the return button and
 * starts the task. The adapter is built only inside the success callback. No failure callback is
 * set, so the list stays empty unless the task succeeds.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.ParAttendanceAdapter;
import net.quatenex.szxy.zj.android.asynctask.kaoqin.ParStudentMonthRecordTask;
import net.quatenex.szxy.zj.android.entity.kaoqin.DayScheduleRecord;

/**
 * 家长考勤界面
 * 
 * 
 */
public class ParAttendanceActivity extends BaseActivity {

	// title
	@InjectView(R.id.title)
	private TextView title;

	// 返回按钮
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	// ListView
	@InjectView(R.id.parAttendanceListView)
	private ListView parAttendanceListView;

	// ParAttendanceAdapter
	private ParAttendanceAdapter parAttendanceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_par);

		initWidgits();
	}

	private void initWidgits() {

		title.setText("考勤查询");

		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// A divider height of 0 removes the gaps between rows.
		parAttendanceListView.setDividerHeight(0);

		ParStudentMonthRecordTask task = new ParStudentMonthRecordTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<DayScheduleRecord>>() {

			@Override
			public void successCallback(Result<ArrayList<DayScheduleRecord>> result) {
				// Whatever list the result holds, null included, is passed to a new adapter
				// unchanged.
				final ArrayList<DayScheduleRecord> list = result.getValue();

				parAttendanceAdapter = new ParAttendanceAdapter(ParAttendanceActivity.this, list);
				parAttendanceListView.setAdapter(parAttendanceAdapter);
			}
		});

		// Started last, after the views and the success callback are wired, so the callback can
		// attach the adapter.
		task.execute(getLoginedUser());
	}
}
