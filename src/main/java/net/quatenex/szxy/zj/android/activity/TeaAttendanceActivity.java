/*
 * Shows a teacher the attendance statistics of one class for a chosen date. The class list comes
 * from a per-account cache or, when that is empty, from a ClassTask whose result is then cached.
 * Picking a class from a drop-down popup and accepting a date from a dialog both lead to
 * kaoqinStatistic. That method first loads the schedules for dateStr, then the statistics for the
 * selected class, and fills the list. The chosen date is kept both in mYear, mMonth and mDay and
 * as text in dateStr.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.TeaAttendanceAdapter;
import net.quatenex.szxy.zj.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zj.android.asynctask.kaoqin.ClassTask;
import net.quatenex.szxy.zj.android.asynctask.kaoqin.KaoqinScheduleTask;
import net.quatenex.szxy.zj.android.asynctask.kaoqin.KaoqinStatisticsTask;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.zj.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zj.android.interfaces.Callback;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.view.MyDatePickerDialog;

/**
 * 
 * 教师考勤统计模块
 * 
 */
public class TeaAttendanceActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    @InjectView(R.id.classView)
    private RelativeLayout classView;
    @InjectView(R.id.attendanceTeaListView)
    private ListView attendanceTeaListView;
    
    private static final int SHOW_DATAPICK = 0;
    /**
     * Passed to showDialog; onCreateDialog does not check the id and always builds the date
     * picker.
     */
    private static final int DATE_DIALOG_ID = 1;

    /**
     * mMonth is zero-based, as Calendar and DatePicker use it, and is turned into 1 to 12 only
     * when the date is formatted.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @InjectView(R.id.dateInput)
    private TextView dateInput;
    @InjectView(R.id.dateSelect)
    private ImageButton dateSelect;
    @InjectView(R.id.dateView)
    private RelativeLayout dateView;
    /**
     * The accepted date as yyyy-MM-dd text, sent to both attendance tasks; only updateDateDisplay
     * sets it, and only when its date check passes.
     */
    private String dateStr;

    /** 出错信息 */
    private String errorMessage;
    /** 所有班级 */
    private ArrayList<Clazz> classList = new ArrayList<Clazz>();
    /**
     * Replaced by each schedule load in kaoqinStatistic and then passed to the statistics task.
     */
    private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
    /** 当前选择的班级 */
    private Clazz selectedClass;
    /** 班级列表用于选择 */
    private PopupWindow classSelectWindow;
    private PopupListAdapter classListAdapter;
    private ListView classListView;
    private TeaAttendanceAdapter teaAttendanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_tea);

        // setDateTime below fills dateStr with today's date; selectedClass is still null at that
        // point, so opening the screen requests no statistics.
        initWidgits();
        // 初始化时间选择
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        setDateTime();
    }

    private void initWidgits() {
        title.setText("考勤统计");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        attendanceTeaListView.setDividerHeight(0);

        // The key is a fixed prefix plus the logged-in account id, so each account has its own
        // cached class list; getClassList writes under the same key.
        Object object = CacheUtils.getObjectFromCache("teacher.lead.class" + getLoginedUser().getAccountId());
        if (object != null) {
            // 从缓存中读取到数据
            classList = (ArrayList<Clazz>) object;
            afterSelectClazz();
        } else {
            // When the request fails this callback never runs, so the class selectors get no click
            // listeners and only errorMessage is set.
            getClassList(new Callback() {

                @Override
                public void callback() {
                    afterSelectClazz();
                }
            });
        }

        // 时间选择事件
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message carries nothing; the handler just opens the date dialog, and the row
                // and its icon behave the same.
                Message msg = new Message();
                dateandtimeHandler.sendMessage(msg);
            }
        });

        dateSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                dateandtimeHandler.sendMessage(msg);
            }
        });

    }

    private void afterSelectClazz() {
        // An empty list only shows a toast; the listeners are still attached, and the popup they
        // open then has no rows.
        if (classList.size() == 0) {
            ToastUtils.displayTextShort(TeaAttendanceActivity.this, "没有班级");
        }
        classView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置班级选择的点击监听器
                setSelectClassOnClickListener();
            }
        });
        classSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置班级选择的点击监听器
                setSelectClassOnClickListener();
            }
        });
    }

    /**
     * 点击班级选择按钮
     */
    protected void setSelectClassOnClickListener() {
        // A new popup and list are built on every click, so each opening shows the current
        // classList.
        classSelectWindow = initPopupWindow();
        classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
        if (classSelectWindow.isShowing()) {
            classSelectWindow.dismiss();
        } else {
            // The width spans the text field plus the arrow button, and the popup is shifted 15
            // pixels left of the text field.
            classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
            classSelectWindow.showAsDropDown(classInput, -15, 0);
            final List<String> classNameList = new ArrayList<String>();
            for (Clazz clazz : classList) {
                classNameList.add(clazz.getName());
            }
            classListAdapter = new PopupListAdapter(TeaAttendanceActivity.this, classNameList);
            classListView.setAdapter(classListAdapter);
            classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the clicked row back to a Clazz by name. With duplicate names the last
                    // match wins, and if none matches the earlier selection stays.
                    String selectClass = classNameList.get(position);
                    classInput.setText(selectClass);
                    classSelectWindow.dismiss();
                    // 取得班级ID
                    for (Clazz clazz : classList) {
                        if (selectClass.equals(clazz.getName())) {
                            selectedClass = clazz;
                        }
                    }
                    if (selectedClass != null) {
                        // 判断所选择的班级是否存在
                        kaoqinStatistic();
                    }
                }
            });
        }
    }

    /**
     * 异步请求考勤统计信息
     */
    private void kaoqinStatistic() {
        // Two chained requests: the statistics task, using selectedClass's id and the loaded
        // schedules, is started only from the schedule task's success callback.
        KaoqinScheduleTask scheduleTask = new KaoqinScheduleTask(this, dateStr);
        scheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Schedule>>() {
            @Override
            public void successCallback(Result<ArrayList<Schedule>> result) {
                scheduleList = result.getValue();
                KaoqinStatisticsTask kaoqinStatisticsTask = new KaoqinStatisticsTask(TeaAttendanceActivity.this,
                        selectedClass.getId(), scheduleList, dateStr, false);
                kaoqinStatisticsTask
                        .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ClassScheduleStatistic>>() {
                            @Override
                            public void successCallback(Result<ArrayList<ClassScheduleStatistic>> result) {
                                ArrayList<ClassScheduleStatistic> classScheduleStatistics = result.getValue();
                                // 设值
                                teaAttendanceAdapter = new TeaAttendanceAdapter(TeaAttendanceActivity.this,
                                        classScheduleStatistics);
                                // Each load sets a new adapter in place of the old one.
                                attendanceTeaListView.setAdapter(teaAttendanceAdapter);
                            }
                        });
                kaoqinStatisticsTask.execute(getLoginedUser());
            }
        });
        scheduleTask.execute(getLoginedUser());
    }

    /**
     * 
     * 获取所有班级列表
     * 
     * @param callback
     *            获取成功后的回调
     * 
     */
    private void getClassList(final Callback callback) {
        ClassTask classTask = new ClassTask(this, false);
        classTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Clazz>>() {
            @Override
            public void successCallback(Result<ArrayList<Clazz>> result) {
                ArrayList<Clazz> resultList = result.getValue();
                CacheUtils.setObjectToCache("teacher.lead.class" + getLoginedUser().getAccountId(), resultList);
                classList = resultList;
                callback.callback();
            }
        });
        classTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ArrayList<Clazz>>() {
            @Override
            public void failCallback(Result<ArrayList<Clazz>> result) {
                errorMessage = result.getMessage();
            }
        });
        classTask.execute(getLoginedUser());
    }

    private PopupWindow initPopupWindow() {
        View popupView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The initial width from the measured text field is replaced in
        // setSelectClassOnClickListener before the popup is shown; focusable so the popup list
        // receives input.
        PopupWindow popupWindow = new PopupWindow(popupView, classInput.getMeasuredWidth(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }

    private void setDateTime() {
        // Resets the fields to today from the device clock before formatting.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    private void updateDateDisplay() {
        // Zero-pads month and day into yyyy-MM-dd; for example mMonth 2 and mDay 5 give the parts
        // 03 and 05, since mMonth is zero-based.
        StringBuilder shujian = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay);
        Date dateshujian = DateUtils.string2Date(shujian.toString());
        Date datecurrent = new Date();
        // A future date leaves the shown date, dateStr and the loaded data untouched.
        if (DateUtils.compareIgnoreSecond(datecurrent, dateshujian) < 0) {
            ToastUtils.displayTextShort(this, "选择的日期不能大于当前日期");
        } else {
            dateStr = shujian.toString();
            dateInput.setText(shujian);
            // A date change reloads statistics only after a class has been chosen.
            if (selectedClass != null) {
                // 判断所选择的班级是否存在
                kaoqinStatistic();
            }
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The fields change before the date check, so a rejected future date is still the date
            // the dialog shows the next time it opens.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * Any message opens the date dialog, which is shown from the main thread.
     */
    Handler dateandtimeHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            showDialog(DATE_DIALOG_ID);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds this once per id and reuses it on later openings.
        return new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }

    /**
     * Runs before every showing, so a reused dialog opens on the current mYear, mMonth and mDay.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    }

}
