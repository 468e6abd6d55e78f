/*
 * Lists message templates of one kind, chosen by the int extra PARAM_TYPE, lets the user filter
 * them by keyword, and returns the one picked. initTitle reads the type and sets the title, and
 * initWidgits then loads the matching list from a per-account cache or, when that is absent, from
 * the matching task, which stores the result in that cache. The daily-performance and
 * colleague-message types share one cache key and one task. Picking takes two taps: the first
 * marks an item in itemPosition2IsOnclickMap, which TemplateAdapter also receives, and a second
 * tap on the marked item returns its text.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.message.TemplateAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.ClassNoticeTemplateTask;
import net.quatenex.szxy.zj.android.asynctask.message.DailyPerformanceTemplateTask;
import net.quatenex.szxy.zj.android.asynctask.message.HomeworkTemplateTask;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SelectTemplateActivity extends TitleBaseActivity {
    // OK
    public static final int RESULT_OK = 1;
    // 家庭作业类型
    public static final int TYPE_HOMEWORK = 1;
    // 日常表现类型
    public static final int TYPE_DAILY_PERFORMANCE = 2;
    // 班级通知类型
    public static final int TYPE_CLASS_NOTICE = 3;
    // 同事留言
    public static final int TYPE_COLLEAGUE_MESSAGE = 4;
    // 模板类型
    public static final String PARAM_TYPE = "type";
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.noResult)
    private TextView noResult;
    @InjectView(R.id.templateListView)
    private ListView templateListView;
    private TemplateAdapter templateListAdapter;
    private int type;
    /**
     * Holds the full, unfiltered list for the current type; the search filters it, and
     * showTemplateList sizes the click map from it.
     */
    private List<String> templateList = new ArrayList<String>();
    /**
     * Maps each list position to whether that item has been tapped once; it is shared with
     * TemplateAdapter and reset to all false by every showTemplateList call.
     */
    private Map<Integer, Boolean> itemPosition2IsOnclickMap = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_template);
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // type is assigned only here, so initWidgits depends on this running first; otherwise type
        // stays 0 and no list loads.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);

        String title = "";

        if (type == TYPE_HOMEWORK) {
            title = "家庭作业模板";
        } else if (type == TYPE_DAILY_PERFORMANCE) {
            // For daily performance, non-teachers get a different title, but the list loads the
            // same way.
            title = getLoginedUser().isTeacher() ? "日常表现模板" : "联系教师模板";
        } else if (type == TYPE_CLASS_NOTICE) {
            title = "班级通知模板";
        } else if (type == TYPE_COLLEAGUE_MESSAGE) {
            title = "同事留言模板";
        }

        View.OnClickListener leftOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        };

        return new TitleBarWraper(title, leftOnClickListener, null, null);
    }

    private void initWidgits() {
        // Each type reads its own cache key suffixed with the account id, matching the key its
        // fetch method writes. Any other type, such as 0, loads nothing.
        if (type == TYPE_HOMEWORK) {
            // 读取缓存
            Object templateListCache = CacheUtils.getObjectFromCache("teacher.homework.template" + getLoginedUser().getAccountId());
            if (templateListCache != null) {
                templateList = (List<String>) templateListCache;
                showTemplateList(templateList);
            } else {
                getHomeworkTemplateList();
            }

        } else if (type == TYPE_DAILY_PERFORMANCE || type == TYPE_COLLEAGUE_MESSAGE) {
            // 读取缓存
            Object templateListCache = CacheUtils.getObjectFromCache("message.template" + getLoginedUser().getAccountId());
            if (templateListCache != null) {
                templateList = (List<String>) templateListCache;
                showTemplateList(templateList);
            } else {
                getDailyPerformanceTemplateList();
            }

        } else if (type == TYPE_CLASS_NOTICE) {
            Object templateListCache = CacheUtils.getObjectFromCache("teacher.classnotice.template" + getLoginedUser().getAccountId());
            if (templateListCache != null) {
                templateList = (List<String>) templateListCache;
                showTemplateList(templateList);
            } else {
                getClassNoticeTemplateList();
            }
        }

        keyWord.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("SEARCH WORDS:" + s.toString());
                // For an empty keyword this branch shows the full list, and the filter below then
                // matches every item, because every string contains "". With an empty template
                // list, searchList stays empty and the no-result text shows.
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    if (!Validators.isEmpty(templateList)) {
                        showTemplateList(templateList);
                    }
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                List<String> searchList = new ArrayList<String>();
                if (!Validators.isEmpty(templateList)) {
                    for (int i = 0; i < templateList.size(); i++) {
                        // Plain substring match; for example, with "Read page 5" and "Write
                        // essay", the keyword "page" keeps only the first.
                        if (templateList.get(i).contains(s)) {
                            searchList.add(templateList.get(i));
                        }
                    }
                }

                if (searchList.size() > 0) {
                    LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";templateList SIZE:" + templateList.size());
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    // Building a new adapter resets the click map, so any marked item is unmarked
                    // after each keystroke.
                    showTemplateList(searchList);
                } else {
                    // INVISIBLE keeps the list's layout space while the no-result text shows.
                    templateListView.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which restores the full list.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                noResult.setVisibility(View.GONE);
            }
        });

        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is the one shown at this position, so while a search filter is shown it
                // comes from the filtered list passed to the adapter.
                String tempTemplate = (String) parent.getItemAtPosition(position);
                // 是否是点击状态
                boolean isClick = itemPosition2IsOnclickMap.get(position);
                // A tap on the already marked item returns it; a tap on any other item only marks
                // it.
                if (isClick) {
                    // 返回选择的模板内容
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The caller reads the chosen text under the "template" key.
                    intent.putExtra("template", tempTemplate);
                    intent.setClass(SelectTemplateActivity.this, SendHomeworkActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // 改变点击项的背景
                    for (Integer integer : itemPosition2IsOnclickMap.keySet()) {
                        if (integer != position) {
                            itemPosition2IsOnclickMap.put(integer, false);
                        } else {
                            itemPosition2IsOnclickMap.put(integer, true);
                        }
                    }
                    // The adapter holds the same map, so redrawing shows the new marking.
                    templateListAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * 获取日常表现或联系教师的模板列表
     */
    private void getDailyPerformanceTemplateList() {
        DailyPerformanceTemplateTask task = new DailyPerformanceTemplateTask(SelectTemplateActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                // The local variable shadows the field, so the field is set explicitly. This must
                // happen before showTemplateList, which sizes the click map from the field, and
                // the search filters the field as well.
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("message.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                // On failure the server's message is shown as a toast, and the list stays as it
                // was.
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        task.execute(getLoginedUser());
    }

    /**
     * 获取家庭作业模板列表
     */
    private void getHomeworkTemplateList() {
        HomeworkTemplateTask task = new HomeworkTemplateTask(SelectTemplateActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                // The field must be set before showTemplateList, as in the daily-performance
                // fetch.
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("teacher.homework.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        task.execute(getLoginedUser());
    }

    /**
     * 获取班级通知模板列表
     */
    private void getClassNoticeTemplateList() {
        ClassNoticeTemplateTask task = new ClassNoticeTemplateTask(SelectTemplateActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                // The field must be set before showTemplateList, as in the daily-performance
                // fetch.
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("teacher.classnotice.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        // The task runs with the logged-in user, like the other two fetches.
        task.execute(getLoginedUser());
    }

    /**
     * 显示模板列表
     */
    private void showTemplateList(List<String> templateList) {
        // 默认不点中状态
        for (int i = 0; i < this.templateList.size(); i++) {
            // Loops over the size of the field, not of the parameter, so every position of a
            // filtered subset also gets a false entry.
            itemPosition2IsOnclickMap.put(i, false);
        }
        // The adapter receives the same map instance, so later changes in onItemClick show after
        // notifyDataSetChanged.
        templateListAdapter = new TemplateAdapter(this, templateList, itemPosition2IsOnclickMap);
        templateListView.setAdapter(templateListAdapter);
        templateListAdapter.notifyDataSetChanged();
    }

}
