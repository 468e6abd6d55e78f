/*
 * Lets the user pick message receivers from the logged-in user's classes, with one tab per class,
 * and returns the picks to the caller. The class list comes from a per-account cache or, when that
 * is absent, from ReceiverListTask, which fills the cache. Both paths run the same steps: build
 * the tabs, select tab 0 (which sets clazz and rebuilds baseMenuDtoList from that class's users),
 * then create the adapter. Check changes reported by the adapter update selectedReceiverList and
 * the count label. A keyword box filters the current tab by name or phone, and the confirm button
 * returns the shown class id and the selection.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.adapter.AddressAdapter;
import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.asynctask.message.ReceiverListTask;
import net.quatenex.szxy.zj.android.entity.BaseMenuDto;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

/**
 * 选择收件人
 */

public class SelectReceiverActivity extends BaseActivity {
    /**
     * Its value 1 differs from Android's Activity.RESULT_OK, which is -1, so callers must compare
     * the result code against this constant.
     */
    public static final int RESULT_OK = 1;
    @InjectView(R.id.frameHead3Text)
    private TextView frameHead3Text;
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.letterSearchBar)
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.nullImage)
    private ImageView imageView;
    @InjectView(R.id.selectAllView)
    private RelativeLayout selectAllViewLayout;
    @InjectView(R.id.selectedNumText2)
    private TextView selectedNumText;
    @InjectView(R.id.noResult)
    private TextView noResult;
    @InjectView(R.id.addressListView)
    private ListView parentListView;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.txlTabs)
    private LinearLayout txlTabs;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;
    /**
     * Created with the activity on the main thread, so runnables the task callbacks post to it run
     * on the main looper and may touch views.
     */
    private Handler handler = new Handler();
    private AddressAdapter addressAdapter;
    /**
     * Holds one tab label per class, in classList order; setSelector indexes it by the same
     * position as classList, so the two must stay the same length.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    /**
     * Class of the selected tab. It starts as an empty Clazz and stays that way when no classes
     * load, so confirm then sends that object's id.
     */
    private Clazz clazz = new Clazz();
    /**
     * Holds the rows for the selected tab's users only. It is replaced by a new list on every tab
     * change, and searches read it without changing it.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
    private List<Clazz> classList = new ArrayList<Clazz>();
    private List<EtohUser> receiverList = new ArrayList<EtohUser>();
    /**
     * Replaced in showReceiverList by the list the caller passed in, so earlier picks are kept and
     * extended; both the adapter callback and the confirm handler use it.
     */
    private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_txl);
        initWidgits();
    }

    private void initWidgits() {
        frameHead3Text.setText("选择收件人");

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        });
        letterSearchBar.setVisibility(View.GONE);
        selectAllViewLayout.setVisibility(View.VISIBLE);
        // Shows 0 here because the list is still the empty initial one; showReceiverList updates
        // the label after loading the caller's selection.
        getSelectedNum(selectedReceiverList);

        // 读取classList缓存
        Object classListCache = CacheUtils.getObjectFromCache("dailyperformance.class" + getLoginedUser().getAccountId());
        if (classListCache != null) {
            classList = (List<Clazz>) classListCache;
            // An empty cached list shows the nullImage placeholder instead of the list.
            if (classList.size() > 0) {
                receiverList = classList.get(0).getUserList();
                getBaseMenuDtoList(receiverList);
                // getTabs must run before setSelector, which indexes textViews by tab position and
                // would go out of bounds with no tabs built.
                getTabs(classList);

                setSelector(0);
                // Builds the adapter from the baseMenuDtoList that setSelector(0) has just rebuilt
                // for the first class.
                showReceiverList(receiverList);
            } else {
                parentListView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            // 查询教师所教班级
            getClassList();
        }

        keyWord.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("SEARCH WORDS:" + s.toString());
                // An empty keyword hands the current tab's full row list back to the adapter.
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    parentListView.setVisibility(View.VISIBLE);
                    if (addressAdapter != null) {
                        addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                    }
                } else {
                    clearBtn.setVisibility(View.VISIBLE);

                    List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();

                    // Only the current tab's rows are filtered. Entries that are not
                    // SelectionMenuDto keep an empty name and phone, and an empty string never
                    // contains a non-empty keyword, so they drop out. For example, keyword "138"
                    // keeps a user whose phone is "13812345678" and drops one named "Li" with no
                    // phone.
                    for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                        String userName = "";
                        String mobilePhone = "";
                        if (baseMenuDto instanceof SelectionMenuDto) {
                            SelectionMenuDto user = (SelectionMenuDto) baseMenuDto;
                            // defaultString turns a null name or phone into "", so the contains
                            // calls below cannot hit null.
                            userName = StringUtils.defaultString(user.getUser().getName());
                            mobilePhone = StringUtils.defaultString(user.getUser().getPhone());
                        }

                        if (userName.contains(s) || mobilePhone.contains(s)
                                || (s == null || "".equals(s))) {
                            searchList.add(baseMenuDto);
                        }
                    }

                    if (searchList.size() > 0) {
                        LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
                        noResult.setVisibility(View.GONE);
                        parentListView.setVisibility(View.VISIBLE);
                        addressAdapter.notifyDataSetChanged(searchList);
                    } else {
                        // INVISIBLE rather than GONE keeps the list's space in the layout while
                        // the no-result text shows.
                        parentListView.setVisibility(View.INVISIBLE);
                        noResult.setVisibility(View.VISIBLE);
                    }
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
                // Changing the text to empty fires onTextChanged, whose empty branch restores the
                // unfiltered rows.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                noResult.setVisibility(View.GONE);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // clazz is the class of the tab shown, set by setSelector, so the returned
                // classId is the id of that tab.
                intent.putExtra("classId", clazz.getId());
                // The list is either the caller's extra or a new ArrayList; the cast lets it
                // travel as a Serializable extra.
                intent.putExtra("selectedReceiverList", (Serializable) selectedReceiverList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Sends the logged-in user to ReceiverListTask. On success it caches and shows the classes; on
     * failure or an empty result it shows the placeholder image.
     */
    private void getClassList() {
        Params params = new Params();
        params.setObject(getLoginedUser());
        AbstractTask task = new ReceiverListTask(SelectReceiverActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                List<Clazz> list = (List<Clazz>) result.getObject();

                // 写入classList缓存
                CacheUtils.setObjectToCache("dailyperformance.class" + getLoginedUser().getAccountId(), list);

                classList = list;
                if (classList.size() > 0) {
                    receiverList = classList.get(0).getUserList();
                    getBaseMenuDtoList(receiverList);
                    getTabs(classList);

                    setSelector(0);
                    showReceiverList(receiverList);
                } else {
                    // Placeholder visibility changes are posted to the main-thread handler.
                    handler.post(new Runnable() {
                        public void run() {
                            parentListView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                // On failure no list is kept, and only the placeholder image is shown.
                handler.post(new Runnable() {
                    public void run() {
                        parentListView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        task.execute(params);
    }

    /**
     * Loads the caller's earlier selection, then builds the adapter over the current
     * baseMenuDtoList. It must run after setSelector so that the rows belong to the selected tab.
     */
    private void showReceiverList(final List<EtohUser> receiverList) {
        selectedReceiverList = (List<EtohUser>) this.getIntent().getSerializableExtra("selectedReceiverList");
        // A missing or empty extra becomes a new ArrayList, so the later add, remove and size
        // calls have a list to work on.
        if (Validators.isEmpty(selectedReceiverList)) {
            selectedReceiverList = new ArrayList<EtohUser>();
        }

        addressAdapter = new AddressAdapter(SelectReceiverActivity.this, getLoginedUser(), baseMenuDtoList, selectedReceiverList, new AddressAdapter.SelectedUsersNumChangeListener() {

            @Override
            public void changeSelectedUserNum(EtohUser user, boolean bool) {
                // The contains checks keep the list free of duplicates; both checks rely on
                // EtohUser's equals.
                if (bool) {
                    if (!selectedReceiverList.contains(user)) {
                        selectedReceiverList.add(user);
                    }
                } else {
                    if (selectedReceiverList.contains(user)) {
                        selectedReceiverList.remove(user);
                    }
                }
                // Refreshes the label after each change; for example, checking a third user shows
                // 3.
                getSelectedNum(selectedReceiverList);
            }
        });

        parentListView.setAdapter(addressAdapter);
        getSelectedNum(selectedReceiverList);
    }

    private void getBaseMenuDtoList(List<EtohUser> receiverList) {
        // A new list instance is built each time, so an adapter holding the old list does not see
        // it until the new one is handed over.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        for (EtohUser user : receiverList) {
            // Each user is wrapped in its own SelectionMenuDto with false as the second argument,
            // in the same order as the input.
            BaseMenuDto baseMenuDto = new SelectionMenuDto(user, false);
            baseMenuDtoList.add(baseMenuDto);
        }
    }

    /**
     * Inflates one tab per class, in order, and appends it to txlTabs and textViews without
     * clearing either, so it must run once per class list for tab positions to match classList
     * indexes.
     */
    private void getTabs(List<Clazz> classList) {
        for (int i = 0; i < classList.size(); i++) {
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(SelectReceiverActivity.this).inflate(R.layout.tab_item, null);
            final TextView etsTagTv = (TextView) tabView.findViewById(R.id.tabTextView);
            etsTagTv.setText(classList.get(i).getName());

            final int position = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setSelector(position);
                    // Clearing the keyword removes any search filter before the new tab's rows are
                    // shown.
                    keyWord.setText("");
                    // setSelector replaced baseMenuDtoList with a new list, so the adapter is
                    // handed that list explicitly.
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                }
            });

            txlTabs.addView(tabView);
            // 获得顶部TextView
            textViews.add((TextView) tabView.findViewById(R.id.tabTextView));
        }
    }

    /**
     * 设置顶部选中状态
     */
    public void setSelector(int id) {
        // Highlights tab id and clears the others; for the selected tab it also sets clazz and
        // rebuilds baseMenuDtoList. An id outside 0 to size-1 clears every highlight and leaves
        // clazz and the rows unchanged.
        for (int i = 0; i < classList.size(); i++) {
            if (id == i) {// 选中
                textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
                clazz = classList.get(id);
                getBaseMenuDtoList(classList.get(id).getUserList());
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
            }
        }
    }

    private void getSelectedNum(List<EtohUser> selectedReceiverList) {
        // Builds HTML such as 已选<font color=...>2</font>人 for two selected users; TextViewHtmlUtil
        // renders it so that the count shows in that font color.
        TextViewHtmlUtil.setTextByHtml(selectedNumText,

                "已选<font color='#f5696c'>" + String.valueOf(selectedReceiverList.size()) + "</font>人");

    }


}
