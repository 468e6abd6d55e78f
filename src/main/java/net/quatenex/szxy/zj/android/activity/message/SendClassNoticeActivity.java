/*
 * Screen for composing and sending a notice to classes, with recipients picked in a dropdown popup
 * and a draft restored per account. A teacher who is not a class charge teacher picks grades, and
 * each picked grade adds all its classes to the recipients; a class charge teacher picks classes
 * directly. Grade and class lists come from the cache or from async tasks started in initWidgits.
 * The title bar's send button validates the input, joins the selected class IDs and runs
 * SendClassNoticeTask. It shows a result banner for three seconds, and on success caches the draft
 * under the account's key, where initWidgits reads it on the next visit.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.ClassListTask;
import net.quatenex.szxy.zj.android.asynctask.message.GradeListTask;
import net.quatenex.szxy.zj.android.asynctask.message.SendClassNoticeTask;
import net.quatenex.szxy.zj.android.entity.ClassNotice;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.Grade;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 发班级通知
 */
public class SendClassNoticeActivity extends TitleBaseActivity {

    /**
     * SMS signature sent with the notice; when empty, the hint shows the logged-in user's name.
     */
    @InjectView(R.id.signInput)
    private EditText signInput;

    /**
     * Shows the selected grade or class names joined by "; "; validation checks only this text,
     * while the IDs sent come from selectedClassList.
     */
    @InjectView(R.id.classInput)
    private TextView classInput;

    /**
     * Label switched to the grade label for teachers who are not class charge teachers.
     */
    @InjectView(R.id.classText)
    private TextView classText;

    @InjectView(R.id.contentInput)
    private EditText contentInput;

    /**
     * Its checked state is sent with the notice and stored in the draft; it defaults to checked
     * when no draft is cached.
     */
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;

    /** 通知模板 */
    @InjectView(R.id.noticeTemplateSelect)
    private ImageButton noticeTemplateSelect;

    /** 班级选择按钮 */
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;

    /**
     * Result banner, made visible after sending and hidden again 3000 ms later through handler.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;

    @InjectView(R.id.flag)
    private ImageView flag;

    @InjectView(R.id.text)
    private TextView text;

    /**
     * Request code that onActivityResult matches to take the picked template text.
     */
    private static final int QUESTCODE_GET_TEMPLATE = 1;

    /** 选择班级下拉框 */
    private PopupWindow classSelectWindow;

    private ListView classListView;

    /**
     * Classes shown in the picker for class charge teachers, replaced by the cached list or by the
     * ClassListTask result.
     */
    private List<Clazz> classList = new ArrayList<Clazz>();

    /**
     * Grades shown in the picker for other teachers, each carrying its own class list.
     */
    private List<Grade> gradeList = new ArrayList<Grade>();

    private PopupCheckBoxAdapter classListAdapter;

    /**
     * Selection flags handed to the popup adapter; entries are appended as the popup opens and
     * read and set by item position on each tap.
     */
    private List<Boolean> isSelectedList = new ArrayList<Boolean>();

    /**
     * Recipients whose IDs are sent; filled directly by class picks, or with all classes of each
     * picked grade.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();

    private List<Grade> selectedGradeList = new ArrayList<Grade>();

    /**
     * Set only by a failed list fetch and shown when a picker is opened while its list is still
     * empty.
     */
    private String errorMessage;

    /**
     * Created on the UI thread, so the delayed banner-hiding runnables run on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_class_notice);

        // Restores the cached draft and wires the picker and template buttons for the user's role.
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        View.OnClickListener leftOnclicklinster = new View.OnClickListener() {

            @Override
            public void onClick(View v) {onBackPress();

            }
        };

        // Send action: validate, build the class ID string, run the task and handle its result.
        View.OnClickListener rightOnclicklinster = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the result banner or a validation toast appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                final String className = classInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                final String content = contentInput.getText().toString();
                if (!validateIsNotEmpty(className, content)) {
                    return;
                }
                // Each ID is followed by "; ", so classes with IDs 5 and 7 give "5; 7; ",
                // including the trailing separator.
                String classIds = "";
                for (Clazz clazz : selectedClassList) {
                    classIds += clazz.getId() + "; ";
                }

                SendClassNoticeTask task = new SendClassNoticeTask(SendClassNoticeActivity.this, true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                    @Override
                    public void successCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText(result.getMessage());

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {msgFlagLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 3 * 1000);

                        // With the save-template switch on, drops the cached entry under this
                        // account's template key.
                        if (saveTemplateBtn.isChecked()) {
                            // 清空缓存，如果有保存模板
                            CacheUtils.clearObjectMemoryCache("teacher.classnotice.template"
                                    + getLoginedUser().getAccountId());
                        }

                        // Copies the selections so the cached draft does not share list objects
                        // with this screen, which keeps changing them.
                        List<Clazz> clazzs = new ArrayList<Clazz>();
                        clazzs.addAll(selectedClassList);

                        List<Grade> grades = new ArrayList<Grade>();
                        grades.addAll(selectedGradeList);

                        ClassNotice obj = new ClassNotice();
                        obj.setSelectedClassList(clazzs);
                        obj.setSelectedGradeList(grades);
                        obj.setSmsSign(smsSign);
                        obj.setSaveTemplate(saveTemplateBtn.isChecked());
                        obj.setContent(content);
                        // Stored under the same per-account key that initWidgits reads, so the
                        // next visit starts from this notice.
                        CacheUtils.setObjectToCache("teacher.classnotice" + getLoginedUser().getAccountId(), obj);
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                    @Override
                    public void failCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {msgFlagLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 3 * 1000);
                    }
                });
                // Arguments in order: user, joined class IDs, signature, content and the
                // save-template flag.
                task.execute(getLoginedUser(), classIds, smsSign, content, saveTemplateBtn.isChecked());
            }
        };
        return new TitleBarWraper("发班级通知", leftOnclicklinster, "发送", rightOnclicklinster);
    }

    private void initWidgits() {
        // A cached draft, written only after a successful send, restores the recipients,
        // signature, switch and content.
        Object obj = CacheUtils.getObjectFromCache("teacher.classnotice" + getLoginedUser().getAccountId());
        if (obj != null) {
            ClassNotice tmp = (ClassNotice) obj;
            selectedClassList.clear();
            selectedGradeList.clear();
            selectedClassList.addAll(tmp.getSelectedClassList());
            selectedGradeList.addAll(tmp.getSelectedGradeList());
            String str = "";
            // The restored text follows the role: grade names for other teachers, class names for
            // class charge teachers.
            if (!getLoginedUser().isClassChargeTeacher()) {
                for (Grade grade : selectedGradeList) {
                    str += grade.getName() + "; ";
                }
            } else {
                for (Clazz clazz : selectedClassList) {
                    str += clazz.getName() + "; ";
                }
            }
            classInput.setText(str);
            signInput.setText(tmp.getSmsSign());
            saveTemplateBtn.setChecked(tmp.isSaveTemplate());
            contentInput.setText(tmp.getContent());
        } else {
            // With no draft, saving as a template is on by default.
            saveTemplateBtn.setChecked(true);
        }

        // 如果不是班主任
        if (!getLoginedUser().isClassChargeTeacher()) {
            // The grade list is fetched only when this account has none cached; getGradeList
            // caches it on success.
            obj = CacheUtils.getObjectFromCache("teacher.classnotice.grade" + getLoginedUser().getAccountId());
            if (obj != null) {
                gradeList = (List<Grade>) obj;
            } else {
                getGradeList();
            }
            classText.setText("年级：");
            classInput.setHint("请输入年级");
            // 年级选择按钮
            classSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list is empty when the fetch failed or has not finished; errorMessage
                    // holds the reason only after a failure.
                    if (Validators.isEmpty(gradeList)) {
                        ToastUtils.displayTextLong(SendClassNoticeActivity.this, errorMessage);
                        return;
                    }
                    // A new window is built on every click, and classListView is looked up inside
                    // its content.
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);

                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        // Sized to span the input and the picker button, and dropped below the
                        // input 15 px to the left.
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);

                        // Each grade is flagged as selected if selectedGradeList contains it, so
                        // the restored draft shows as checked.
                        List<String> itemNames = new ArrayList<String>();
                        for (Grade grade : gradeList) {
                            itemNames.add(grade.getName());
                            if (selectedGradeList.contains(grade)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                            }
                        }

                        classListAdapter = new PopupCheckBoxAdapter(SendClassNoticeActivity.this, itemNames,
                                isSelectedList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Toggling a grade adds or removes it with all of its classes;
                                // removeAll drops every matching class.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedGradeList.remove(gradeList.get(position));
                                    selectedClassList.removeAll(gradeList.get(position).getClassList());
                                } else {
                                    isSelectedList.set(position, true);
                                    selectedGradeList.add(gradeList.get(position));
                                    selectedClassList.addAll(gradeList.get(position).getClassList());
                                }
                                classListAdapter.notifyDataSetChanged();

                                // Rebuilds the input text from the selected grades, e.g. grades A
                                // and B give "A; B; ".
                                String str = "";
                                for (Grade grade : selectedGradeList) {
                                    str += grade.getName() + "; ";
                                }
                                classInput.setText(str);
                            }
                        });
                    }
                }
            });
        } else { // 如果是班主任

            // Same cache-or-fetch rule as for grades, using the per-account class key.
            obj = CacheUtils.getObjectFromCache("teacher.classnotice.class" + getLoginedUser().getAccountId());
            if (obj != null) {
                classList = (List<Clazz>) obj;
            } else {
                getClassList();
            }

            // 班级选择按钮
            classSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Validators.isEmpty(classList)) {
                        ToastUtils.displayTextLong(SendClassNoticeActivity.this, errorMessage);
                        return;
                    }
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);

                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);

                        List<String> itemNames = new ArrayList<String>();
                        for (Clazz clazz : classList) {
                            itemNames.add(clazz.getName());
                            if (selectedClassList.contains(clazz)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                            }
                        }

                        classListAdapter = new PopupCheckBoxAdapter(SendClassNoticeActivity.this, itemNames,
                                isSelectedList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Toggling a class changes only selectedClassList; the input text
                                // is then rebuilt from it.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedClassList.remove(classList.get(position));
                                } else {
                                    isSelectedList.set(position, true);
                                    selectedClassList.add(classList.get(position));
                                }
                                classListAdapter.notifyDataSetChanged();

                                String str = "";
                                for (Clazz clazz : selectedClassList) {
                                    str += clazz.getName() + "; ";
                                }
                                classInput.setText(str);
                            }
                        });
                    }
                }
            });
        }

        // The hint shows the signature used when the field is left empty.
        signInput.setHint(getLoginedUser().getName());

        // 模板选择
        noticeTemplateSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This flag stops this activity from getting onUserLeaveHint when the template
                // screen starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Type 3 is passed to SelectTemplateActivity with the request code for the result.
                intent.putExtra("type", 3);
                intent.setClass(SendClassNoticeActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, QUESTCODE_GET_TEMPLATE);
            }
        });

    }

    /**
     * 从模板中获取数据，写入发送文本框
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with data is used; its "template" extra replaces the whole content
        // text.
        if (requestCode == QUESTCODE_GET_TEMPLATE) {
            if (resultCode == 1) {
                if (data != null) {
                    String content = data.getStringExtra("template");
                    // 给发送信息文本框赋值
                    contentInput.setText(content);
                    contentInput.requestFocus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取班级列表
     */
    private void getClassList() {
        ClassListTask task = new ClassListTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>() {

            @Override
            public void successCallback(Result<List<Clazz>> result) {
                List<Clazz> value = result.getValue();
                // Caches the fetched classes per account so later visits skip the request.
                CacheUtils.setObjectToCache("teacher.classnotice.class" + getLoginedUser().getAccountId(), value);
                classList = value;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Clazz>>() {

            @Override
            public void failCallback(Result<List<Clazz>> result) {
                // On failure classList keeps its value and the picker shows this message when it
                // is opened.
                errorMessage = result.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }

    /**
     * 获取年级列表
     */
    private void getGradeList() {
        GradeListTask task = new GradeListTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Grade>>() {

            @Override
            public void successCallback(Result<List<Grade>> result) {
                List<Grade> value = result.getValue();
                // Caches the grades per account, the same way getClassList caches classes.
                CacheUtils.setObjectToCache("teacher.classnotice.grade" + getLoginedUser().getAccountId(), value);
                gradeList = value;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Grade>>() {

            @Override
            public void failCallback(Result<List<Grade>> result) {
                errorMessage = result.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }

    private PopupWindow initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The width given here is later replaced by the click handler before the window is shown.
        PopupWindow popupWindow = new PopupWindow(contentView, classInput.getMeasuredWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // Focusable with a background drawable, so a tap outside or the back key can dismiss the
        // popup on older platform versions.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));

        return popupWindow;
    }

    /**
     * 验证非空
     */
    private boolean validateIsNotEmpty(String className, String content) {
        // Class is checked before content, so only the first missing field is reported, as a short
        // toast.
        if (StringUtils.isEmpty(className)) {
            ToastUtils.displayTextShort(SendClassNoticeActivity.this, "请选择班级");
            return false;
        }

        if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(SendClassNoticeActivity.this, "请输入内容");
            return false;
        }

        return true;
    }
}
