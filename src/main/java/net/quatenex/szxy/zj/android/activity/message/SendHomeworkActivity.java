/*
 * Lets a teacher pick a subject and a class from popup lists, write homework content and a
 * signature, and send it through SendHomeworkTask. Subjects, each carrying its own class list,
 * come from a per-account cache; if the cache is empty, SubjectClassListTask fetches them and
 * caches its result under the same key. After a successful send, the chosen subject, class,
 * signature, content and template flag are cached as a Homework draft, which initWidgits restores
 * the next time the screen opens. The base class calls initTitle from inside setContentView, so
 * the title bar and its send button are set up before initWidgits runs.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import net.quatenex.szxy.zj.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.SendHomeworkTask;
import net.quatenex.szxy.zj.android.asynctask.message.SubjectClassListTask;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.Homework;
import net.quatenex.szxy.zj.android.entity.Subject;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SendHomeworkActivity extends TitleBaseActivity {
    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    @InjectView(R.id.signInput)
    private EditText signInput;

    @InjectView(R.id.homeworkTemplateSelect)
    private ImageButton homeworkTemplateSelect;

    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;

    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.text)
    private TextView text;

    /**
     * Current subject and class. Popup item clicks set them, or they are restored from the cached
     * draft, and the send button passes their ids to the task.
     */
    private Subject selectedSubject;
    private Clazz selectedClass;
    /**
     * Subjects, each holding its own class list. classList is taken from whichever subject was
     * last selected or restored.
     */
    private List<Subject> subjectList;
    private List<Clazz> classList;
    private PopupWindow subjectSelectWindow;
    private PopupWindow classSelectWindow;
    private PopupListAdapter subjectListAdapter;
    private PopupListAdapter classListAdapter;
    private ListView subjectsListView;
    private ListView classListView;
    /**
     * Message from a failed subject fetch. It is shown as a toast when the subject button is
     * pressed while subjectList is still empty.
     */
    private String errorMessage;
    /**
     * Used only to hide the result banner 3000 ms after a send finishes, in both the success and
     * failure callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Request code for SelectTemplateActivity. onActivityResult compares against the literal 1,
     * which equals this value.
     */
    private static final int REQUESTCODE_GET_TEMPLATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TitleBaseActivity's setContentView also runs initTitle, so the title bar is wired before
        // initWidgits sets up the form.
        setContentView(R.layout.send_homework);
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // rightBtn is already bound here because TitleBaseActivity looks it up before calling
        // initTitle.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        View.OnClickListener returnBtnListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        };
        View.OnClickListener sendBtnListener = new View.OnClickListener() {
            public void onClick(View v) {
                final String subject = subjectInput.getText().toString();
                final String clazz = classInput.getText().toString();
                final String content = contentInput.getText().toString();

                final String sign = signInput.getText().toString();

                // The soft keyboard is hidden before validation, so it closes whether or not the
                // send goes ahead.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Stops at the first empty field; the helper has already shown the matching toast.
                if (!validateIsNotEmpty(subject, clazz, content)) {
                    return;
                }

                SendHomeworkTask sendTask = new SendHomeworkTask(SendHomeworkActivity.this, true);
                sendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    public void successCallback(Result<String> result) {
                        // Shows the success icon and the server's message in the banner, then
                        // posts a task that hides it after 3000 ms.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        // When the send was asked to save the content as a template, the cached
                        // template list for this account is cleared from memory.
                        if (saveTemplateBtn.isChecked()) {
                            // 清空缓存
                            String hwTemplateKey = "teacher.homework.template" + getLoginedUser().getAccountId();
                            CacheUtils.clearObjectMemoryCache(hwTemplateKey);
                        }

                        // Caches the sent form as a draft under the key that initWidgits reads, so
                        // the fields are refilled from it next time.
                        Homework hw = new Homework();
                        hw.setSelectedClass(selectedClass);
                        hw.setSelectedSubject(selectedSubject);
                        hw.setSmsSign(sign);
                        hw.setSaveTemplate(saveTemplateBtn.isChecked());
                        hw.setContent(content);

                        String hwKey = "teacher.homework" + getLoginedUser().getAccountId();
                        CacheUtils.setObjectToCache(hwKey, hw);
                    }
                });

                sendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    public void failCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }
                });
                // Passes the ids of the selected Subject and Clazz objects rather than the names
                // shown in the text views, together with the signature, the save-template flag and
                // the content.
                sendTask.execute(getLoginedUser(), selectedSubject.getId(), selectedClass.getId(), sign,
                        saveTemplateBtn.isChecked(), content);
            }
        };
        return new TitleBarWraper("发家庭作业", returnBtnListener, "发送", sendBtnListener);
    }

    private void initWidgits() {
        // 判断有没有缓存科目
        String subjectKey = "teacher.homework.subject" + getLoginedUser().getAccountId();
        Object subjectCache = CacheUtils.getObjectFromCache(subjectKey);
        if (subjectCache != null) {
            subjectList = (List<Subject>) subjectCache;
        }
        else {
            getSubjectClassList();
        }

        // A cached draft from the last successful send restores the subject, class, their text,
        // the content, signature and template flag. Without a draft, the save-template switch
        // defaults to on.
        String hwKey = "teacher.homework" + getLoginedUser().getAccountId();
        Object ojbect = CacheUtils.getObjectFromCache(hwKey);
        if (ojbect != null) {
            Homework homework = (Homework) ojbect;
            selectedSubject = homework.getSelectedSubject();
            selectedClass = homework.getSelectedClass();
            // The class popup lists this subject's classes, so classList must be set together with
            // selectedSubject.
            classList = selectedSubject.getClassList();
            signInput.setText(homework.getSmsSign());
            contentInput.setText(homework.getContent());
            subjectInput.setText(selectedSubject.getName());
            classInput.setText(selectedClass.getName());
            saveTemplateBtn.setChecked(homework.isSaveTemplate());
        }
        else {
            saveTemplateBtn.setChecked(true);
        }

        subjectSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the fetch is pending or has failed, the list is empty, so errorMessage
                // (set by a failed fetch) is shown instead of the popup.
                if (Validators.isEmpty(subjectList)) {
                    ToastUtils.displayTextLong(SendHomeworkActivity.this, errorMessage);
                    return;
                }
                // A new popup is built on every click, widened to span the text view plus its
                // button, and shown 15 pixels to the left of the text view.
                subjectSelectWindow = initPopupWindow();
                subjectsListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
                if (subjectSelectWindow.isShowing()) {
                    subjectSelectWindow.dismiss();
                }
                else {
                    subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
                    subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
                    // Names are copied into their own list so the adapter and the click handler
                    // use the same positions.
                    final List<String> subjectNameList = new ArrayList<String>();
                    for (Subject subject : subjectList) {
                        subjectNameList.add(subject.getName());
                    }
                    subjectListAdapter = new PopupListAdapter(SendHomeworkActivity.this, subjectNameList);
                    subjectsListView.setAdapter(subjectListAdapter);

                    subjectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String item = subjectNameList.get(position);
                            subjectInput.setText(item);
                            subjectSelectWindow.dismiss();
                            // Changing the subject blanks the class text, so a class has to be
                            // picked again from the new subject's list.
                            classInput.setText("");
                            // Matches by name across every subject; if two subjects share a name,
                            // the last one wins.
                            for (Subject subject : subjectList) {
                                if (item.equals(subject.getName())) {
                                    selectedSubject = subject;
                                    classList = subject.getClassList();
                                }
                            }
                        }
                    });
                }
            }
        });

        classSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Requires subject text first, since the class list comes from the selected
                // subject.
                if (StringUtils.isEmpty(subjectInput.getText().toString())) {
                    ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择科目");
                    return;
                }
                classSelectWindow = initPopupWindow();
                classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
                if (classSelectWindow.isShowing()) {
                    classSelectWindow.dismiss();
                }
                else {
                    classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                    classSelectWindow.showAsDropDown(classInput, -15, 0);
                    final List<String> classNameList = new ArrayList<String>();
                    for (Clazz clazz : classList) {
                        classNameList.add(clazz.getName());
                    }
                    classListAdapter = new PopupListAdapter(SendHomeworkActivity.this, classNameList);
                    classListView.setAdapter(classListAdapter);

                    classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String item = classNameList.get(position);
                            classInput.setText(item);
                            classSelectWindow.dismiss();
                            // Uses the same name matching as for subjects; the last class with a
                            // matching name becomes selectedClass.
                            for (Clazz clazz : classList) {
                                if (item.equals(clazz.getName())) {
                                    selectedClass = clazz;
                                }
                            }
                        }
                    });
                }
            }
        });
        // The user's name is only a hint, so getText on an untouched signature field returns an
        // empty string as the sign.
        signInput.setHint(getLoginedUser().getName());

        homeworkTemplateSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Marks the launch as not user-initiated, so this activity's onUserLeaveHint is
                // not called when the template screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 1);
                intent.setClass(SendHomeworkActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The content is filled only for the template request (code 1) with result code 1 and
        // non-null data; any other result leaves the field as it was.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    String smsContent = data.getStringExtra("template");
                    contentInput.setText(smsContent);

                    // Moves focus to the content field so the inserted template text can be edited
                    // right away.
                    contentInput.requestFocus();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates a fresh list popup whose initial width is overridden by the callers. Making it
     * focusable and giving it a background lets it take key input and close on a touch outside it.
     */
    private PopupWindow initPopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View selectView = inflater.inflate(R.layout.popupwindow_list, null);
        PopupWindow window = new PopupWindow(selectView, subjectInput.getMeasuredWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(selectView);
        window.setFocusable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.user_select_popup_window);
        window.setBackgroundDrawable(drawable);
        return window;
    }

    /**
     * Checks subject, class, then content, and shows a toast for the first empty one. For example,
     * with a subject set but empty class text it returns false after the class prompt, without
     * checking the content.
     */
    private boolean validateIsNotEmpty(String subject, String clazz, String content) {
        if (StringUtils.isEmpty(subject)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择科目");
            return false;
        }
        if (StringUtils.isEmpty(clazz)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择班级");
            return false;
        }
        if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(SendHomeworkActivity.this, "请填写发送内容");
            return false;
        }
        return true;
    }

    private void getSubjectClassList() {
        // Fetches the logged-in user's subjects with their class lists. On success it caches them
        // under the key initWidgits reads and stores them in the field; on failure it keeps only
        // the message.
        SubjectClassListTask task = new SubjectClassListTask(SendHomeworkActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Subject>>() {
            public void successCallback(Result<List<Subject>> result) {
                List<Subject> subjectList = result.getValue();
                String subjectKey = "teacher.homework.subject" + getLoginedUser().getAccountId();
                CacheUtils.setObjectToCache(subjectKey, subjectList);
                SendHomeworkActivity.this.subjectList = subjectList;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Subject>>() {
            public void failCallback(Result<List<Subject>> result) {
                errorMessage = result.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }
}
