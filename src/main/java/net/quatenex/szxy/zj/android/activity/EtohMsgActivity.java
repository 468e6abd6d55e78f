/*
 * Shows the inbox for one message category, chosen by the int extra under ETOH_MSG_TYPE, as a
 * pull-to-refresh list with a "more" footer. Each load runs an EtohMsgTask that is handed the
 * shared msgMapList. Its callback toggles the empty-state layout and the footer, then refreshes
 * MsgListAdapter on the UI thread. Tapping a row opens the detail screen, marks the message read
 * and lowers the cached unread counts. A long press deletes after confirmation. A delete made in
 * the detail screen comes back through onActivityResult. Categories 11, 12 and 13 also get a
 * sent-box button and a compose button.
 */
package net.quatenex.szxy.zj.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.AlertDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.zj.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zj.android.asynctask.EtohMsgTask;
import net.quatenex.szxy.zj.android.entity.MessageDto;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.enums.MessageType;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.view.MsgListView;
import net.quatenex.szxy.zj.android.view.MsgListView.OnRefreshListener;

/**
 * 消息详细列表
 * 
 */
public class EtohMsgActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.btnRefresh)
    private ImageView btnRefresh;

    @InjectView(R.id.btnEdit)
    private ImageView btnEdit;

    @InjectView(R.id.bottomLayout)
    private RelativeLayout bottomLayout;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    /**
     * Although annotated for injection, initWidgits overwrites this with a Button built in code,
     * which becomes the list footer that loads older messages.
     */
    @InjectParamThis(Button.class)
    private Button moreBtn;

    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    @InjectView(R.id.contentArea)
    private MsgListView contentArea;

    /**
     * One list instance is shared by the adapter, every EtohMsgTask and both delete paths; rows
     * are rendered straight from it.
     */
    private List<HashMap<String, Object>> msgMapList = new ArrayList<HashMap<String, Object>>();

    /**
     * Read once in onCreate; it picks the title, which header buttons appear, the rule for hiding
     * the footer, and the category sent to the task and the detail page.
     */
    private int messageType;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    /**
     * Being static, this single field is shared by every instance of the activity.
     */
    @InjectView(R.id.timeShow)
    public static TextView timeShow;

    /**
     * 外部传入的消息类型值
     */
    public static final String ETOH_MSG_TYPE = "etoh.msg.type";

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private MsgListAdapter msgListAdapter;

    /**
     * Stays true until the first load callback has run; the footer can be hidden only during that
     * first callback.
     */
    private boolean isFirstUpdateFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etoh_msg);
        // The adapter must exist before initWidgits attaches it to the list, and messageType must
        // be read first because initWidgits switches on it.
        msgListAdapter = new MsgListAdapter(this);
        // Without the extra, the screen falls back to the value of the NOTICE category.
        messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());
        // 初始化UI组件
        initWidgits();

        // 读取数据刷新视图
        updateMsgList(true, true);
    }

    private void initWidgits() {
        // A type missing from these cases keeps the layout's default title and shows no sent-box
        // or compose button.
        switch (messageType) {
            case 2:
                title.setText("收件箱-班级通知");
                break;
            case 3:
                title.setText("收件箱-班级作业");
                break;
            case 5:
                title.setText("收件箱-家校成绩");
                break;
            case 11:
                title.setText("收件箱-同事留言");
                // Categories 11, 12 and 13 reuse the header's right button as a link to the
                // matching sent box.
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setBackgroundResource(R.drawable.btn_header);
                rightBtn.setText("发件箱");
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
                        // The sent-box screen is given the teacher-message category, not this
                        // screen's own value.
                        intent.putExtra(ETOH_MSG_TYPE, MessageType.TEACHERMESSAGE.getValue());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                });
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(EtohMsgActivity.this, SendColleagueMessageActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 12:
                title.setText("收件箱-日常表现");
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setBackgroundResource(R.drawable.btn_header);
                rightBtn.setText("发件箱");
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
                        intent.putExtra(ETOH_MSG_TYPE, MessageType.TOPARENTMESSAGE.getValue());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                });
                // Only the daily-performance category also reveals bottomLayout.
                bottomLayout.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(EtohMsgActivity.this, SendDailyPerformanceActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 13:
                title.setText("收件箱-联系教师");
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setBackgroundResource(R.drawable.btn_header);
                rightBtn.setText("发件箱");
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
                        intent.putExtra(ETOH_MSG_TYPE, MessageType.TOTEACHERMESSAGE.getValue());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                });
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // Composing from category 13 opens the same daily-performance form that
                        // case 12 uses.
                        intent.setClass(EtohMsgActivity.this, SendDailyPerformanceActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }

        });
        btnRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to the top first so the refresh header shown on the next line is on
                // screen.
                contentArea.setSelection(0);
                contentArea.displayRefreshingState(); // 显示更新状态
                // fromHead is true and isOncreate is false, so an empty result shows the "no new
                // messages" toast.
                updateMsgList(true, false);
            }
        });

        // The footer is built here and is neither XML-backed nor reused.
        moreBtn = new Button(this);
        moreBtn.setText("更多...");
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        moreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This label stays until the non-head branch of the load callback sets it back.
                moreBtn.setText("加载中...");
                updateMsgList(false, false);
            }
        });
        moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
        contentArea.addFooterView(moreBtn); // 需要在setAdapter之前完成，否则无效
        // Zero height removes the gaps between rows.
        contentArea.setDividerHeight(0);
        contentArea.setAdapter(msgListAdapter);
        contentArea.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down refresh behaves the same as the refresh button, apart from the
                // scroll and the header state.
                updateMsgList(true, false);
            }
        });
    }

    private void updateMsgList(final boolean fromHead, final boolean isOncreate) {
        // Built from the logged-in user for every call, so each load carries that user's identity.
        Params params = new Params(getLoginedUser());
        // The task gets the category as a string, the direction flag and the shared list; the
        // callback later reads that same list's size.
        EtohMsgTask task = new EtohMsgTask(this, true, String.valueOf(messageType), fromHead,
                msgMapList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                // The result object is treated as the batch this load produced, separate from
                // msgMapList; the empty checks below test the batch.
                final List<? extends Map<String, Object>> mapList = (List<Map<String, Object>>) result
                        .getObject();

                // The empty-state layout is shown only on the first load; a later empty refresh
                // leaves its visibility as it was.
                if (isOncreate && mapList.size() == 0) {
                    noMsgLayout.setVisibility(View.VISIBLE);
                }
                if (mapList.size() > 0) {
                    noMsgLayout.setVisibility(View.GONE);
                }

                // The UI work is posted to the main-thread handler, so it runs on the UI thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        switch (messageType) {
                            case 2:
                            case 3:
                            case 5:
                            case 13:
                                // For categories 2, 3, 5 and 13, a first load that leaves fewer
                                // than ten entries hides the footer; for example, 7 notices give a
                                // size of 7, so "more" disappears.
                                if (isFirstUpdateFlag && msgMapList.size() < 10) {
                                    moreBtn.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case 11:
                            case 12:
                                // Categories 11 and 12 hide the footer after the first load only
                                // when the list is still empty.
                                if (isFirstUpdateFlag && msgMapList.size() == 0) {
                                    moreBtn.setVisibility(View.INVISIBLE);
                                }
                                break;
                            default:
                                break;
                        }
                        // Cleared whatever the outcome, so later loads never hide the footer, even
                        // when they return nothing.
                        isFirstUpdateFlag = false;

                        // The adapter reads msgMapList directly, so it only needs notifying here.
                        msgListAdapter.notifyDataSetChanged();

                        if (fromHead) { // 头更新
                            // Ends the pull-to-refresh header state that the refresh button or the
                            // pull gesture started.
                            contentArea.onRefreshComplete();
                            // The initial load stays silent, since the empty-state layout already
                            // covers an empty inbox.
                            if (!isOncreate && mapList.isEmpty()) {
                                ToastUtils.displayTextShort(EtohMsgActivity.this, "暂无新信息");
                            }
                        } else {
                            // Restores the footer label that the "more" click changed to the
                            // loading text.
                            moreBtn.setText("更多...");
                            if (mapList.isEmpty()) {
                                ToastUtils.displayTextShort(EtohMsgActivity.this, "没有更多信息了");
                            }
                        }
                    }
                });
            }
        });
        task.execute(params);
    }

    /**
     * Caches a row's child views on its tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView iconMail, line;

        TextView name;

        TextView time;

        TextView content;

        RelativeLayout dlg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the code the row click uses; result code 1 marks a deletion made in
        // the detail screen.
        if (requestCode == 1 // 来自详情页面
                && resultCode == 1 // 删除操作
        ) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("data");
            SzxyHttpUtils.removeInboxMsg((String) map.get("id"), getLoginedUser());
            // The server delete above and this local removal happen independently; the list
            // updates without waiting for the server.
            removeData(map);
        }
    }

    private void removeData(Map<String, Object> map) {
        // List.remove(Object) matches by equals, and HashMap equality compares entries, so a
        // returned copy with equal contents removes the first equal entry.
        msgMapList.remove(map);
        msgListAdapter.notifyDataSetChanged();
    }

    /**
     * Inner class so it can read msgMapList and messageType and start activities through the outer
     * instance.
     */
    private class MsgListAdapter extends BaseAdapter {

        private final Context context;

        /**
         * Holds the last view bound at each position; getItem returns from this list, not the
         * data.
         */
        private final List<View> viewList = new ArrayList<View>();

        private final AlphaAnimation showAnimation; // 动画

        /**
         * Neither animation is used in the code shown here.
         */
        private final AlphaAnimation hideAnimation; // 动画

        public MsgListAdapter(Context context) {
            super();
            this.context = context;
            // life-cycle: 0 -> 1
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(300);
            // Fill-after keeps the view fully opaque once the 300 ms fade-in ends.
            showAnimation.setFillAfter(true);
            // life-cycle: 1 -> 0
            hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(300);

        }

        @Override
        public int getCount() {
            // Row count comes from the shared list, so any change made to it must be followed by
            // notifyDataSetChanged.
            return null != msgMapList ? msgMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's view, not its message map.
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The row layout is inflated with no parent, which is why the InflateParams lint
            // warning is suppressed.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
                holder.iconMail = (ImageView) convertView.findViewById(R.id.iconMail);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.msgContent);
                holder.dlg = (RelativeLayout) convertView.findViewById(R.id.dlg);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // When a row is bound at the next new index, its view is appended; when an index is
            // bound again, the stored view is replaced.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            // This map is captured for the long-press delete and for binding the text below.
            final Map<String, Object> map = msgMapList.get(position);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(EtohMsgActivity.this, MsgDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The click handler looks up the map at click time, so it takes whatever entry
                    // now sits at this position.
                    HashMap<String, Object> map = msgMapList.get(position);
                    intent.putExtra("data", map);
                    intent.putExtra("msgs.type", 1); // 来自内部
                    intent.putExtra(ETOH_MSG_TYPE, messageType); // 指定消息类型
                    // 更新已读状态
                    if (!(((Boolean) map.get("read")).booleanValue())) {
                        // Only an unread message is changed: the server is told, the local flag is
                        // set, and the row redraws with the read icon.
                        SzxyHttpUtils.updateReadedFlag((String) map.get("id"), true,
                                getLoginedUser());
                        map.put("read", true);

                        msgListAdapter.notifyDataSetChanged();
                        // 客户端未读消息-1
                        Object msgCountObj = CacheUtils.getObjectFromCache("latest.msg.count"
                                + getLoginedUser().getAccountId());
                        if (null != msgCountObj) {
                            // Lowers the cached total by one, keyed by account; for example, 5
                            // becomes 4. When nothing is cached, nothing happens.
                            int msgCount = ((Integer) msgCountObj).intValue();
                            msgCount -= 1;
                            CacheUtils.setObjectToCache("latest.msg.count"
                                    + getLoginedUser().getAccountId(), msgCount);
                        }
                        // 只会有一条
                        Object msgObj = CacheUtils.getObjectFromCache("latestmsg" + getLoginedUser().getAccountId());
                        if (null != msgObj) {
                            @SuppressWarnings("unchecked")
                            List<MessageDto> messageDtoList = (List<MessageDto>) msgObj;
                            for (MessageDto messageDto : messageDtoList) {
                                // Only the first entry whose type matches this screen is lowered;
                                // the result is not written back to the cache here.
                                if (messageDto.getMsgType() == messageType) {
                                    messageDto.setUnReadMsgCount(messageDto.getUnReadMsgCount() - 1);
                                    break;
                                }
                            }
                        }
                    }
                    // Request code 1 ties the detail screen's delete result to onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });

            // 长按删除
            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    LogUtils.debug("删除：" + position);
                    // The deletion runs only from the positive button; the cancel button gets no
                    // listener.
                    AlertDialogUtils.displayAlert4Choice(EtohMsgActivity.this, "提示", "确定删除？", "确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the entry captured when the row was bound, not
                                    // whatever now sits at that position.
                                    msgMapList.remove(map);
                                    SzxyHttpUtils.removeInboxMsg((String) map.get("id"), getLoginedUser());
                                    msgListAdapter.notifyDataSetChanged();
                                }
                            }, "取消", null);
                    // Returning true consumes the long press, so the normal click handler
                    // does not fire after it.
                    return true;
                }
            });

            // Each row shows the sender description, the time and the message text from the map.
            holder.name.setText((String) map.get("senderNameDesc"));
            holder.time.setText((String) map.get("time"));
            holder.content.setText((String) map.get("realContent"));
            // The "read" entry must hold a Boolean; it picks the read or unread mail icon.
            if (((Boolean) map.get("read")).booleanValue()) {
                holder.iconMail.setBackgroundResource(R.drawable.icon_mail_read);
            } else {
                holder.iconMail.setBackgroundResource(R.drawable.icon_mail_unread);
            }

            // The separator is hidden only on the last row; for example, with 3 rows, position 2
            // has none.
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // The returned view now has fresh click and long-press listeners bound to this
            // position.
            return convertView;
        }

    }
}
