/*
 * Shows the logged-in user's course timetable in a grid. Teachers and all other users use separate
 * cache keys and separate fetch tasks. A cached list is shown right away. On a cache miss, an
 * async task is started if a network is available, and its success callback caches the list and
 * binds it. Without a network, the user sees a toast and the grid stays empty.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.ScheduleTextViewAdapter;
import net.quatenex.szxy.zj.android.asynctask.user.GetParCourseScheduleTask;
import net.quatenex.szxy.zj.android.asynctask.user.GetTeaCourseScheduleTask;
import net.quatenex.szxy.zj.android.entity.CourseInfo;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.enums.UserType;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.view.MyGridView;

public class ScheduleActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.scheduleGridview)
    private MyGridView scheduleGridview;

    private ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
    private ArrayList<CourseInfo> parCourseList = new ArrayList<CourseInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("课程表");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // Both entries are read up front, but only the one matching the user's role is used; each
        // key is a role prefix plus the account id.
        Object teaSchedule = CacheUtils.getObjectFromCache("teacher.course.schedule" + getLoginedUser().getAccountId());
        Object parSchedule = CacheUtils.getObjectFromCache("parent.course.schedule" + getLoginedUser().getAccountId());

        // The same Params built from the logged-in user feed whichever task runs.
        Params params = new Params(getLoginedUser());
        if (getLoginedUser().isTeacher()) {
            if (teaSchedule != null) {
                teaCourseList = (ArrayList<CourseInfo>) teaSchedule;
                setAdapter(teaCourseList, UserType.TEACHER.getValue());
            } else {
                if (!ContextUtils.hasNetwork(this)) {
                    ToastUtils.displayTextShort(this, "请确认网络");
                } else {
                    GetTeaCourseScheduleTask getSchedule = new GetTeaCourseScheduleTask(this, false);
                    getSchedule.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // The fetched list is stored under the same key read above, so later
                            // opens skip the network.
                            teaCourseList = (ArrayList<CourseInfo>) result.getObject();
                            CacheUtils.setObjectToCache("teacher.course.schedule" + getLoginedUser().getAccountId(), teaCourseList);
                            setAdapter(teaCourseList, UserType.TEACHER.getValue());
                        }
                    });
                    getSchedule.execute(params);
                }
            }
        } else {
            if (parSchedule != null) {
                parCourseList = (ArrayList<CourseInfo>) parSchedule;
                setAdapter(parCourseList, UserType.PARENT.getValue());
            } else {
                if (!ContextUtils.hasNetwork(this)) {
                    ToastUtils.displayTextShort(this, "请确认网络");
                } else {
                    GetParCourseScheduleTask getSchedule = new GetParCourseScheduleTask(this, false);
                    getSchedule.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // Mirrors the teacher branch: cast, cache under the parent key, then
                            // bind with the parent type value.
                            parCourseList = (ArrayList<CourseInfo>) result.getObject();
                            CacheUtils.setObjectToCache("parent.course.schedule" + getLoginedUser().getAccountId(), parCourseList);
                            setAdapter(parCourseList, UserType.PARENT.getValue());
                        }
                    });
                    getSchedule.execute(params);
                }
            }
        }
    }

    /**
     * A new adapter is created on each call; the user type value tells it which role's course data
     * it is rendering.
     */
    private void setAdapter(ArrayList<CourseInfo> courseInfos, int userType) {
        ScheduleTextViewAdapter adapter = new ScheduleTextViewAdapter(this, courseInfos, userType);
        scheduleGridview.setAdapter(adapter);
    }
}
