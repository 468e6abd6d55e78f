/*
 * Shows the outbox (sent messages) for one message type, read from the ETOH_MSG_TYPE intent extra,
 * in a pull-to-refresh list with a "more" footer button. onCreate builds the adapter, configures
 * the header per type in initWidgits, then starts the first load. Every load goes through
 * updateMsgList, which runs EtohSentMsgTask with the shared msgMapList and, on success, updates
 * the empty view, footer button and toasts on the UI thread. The adapter renders msgMapList
 * directly. Rows are deleted either by a long press with a confirm dialog, or when the detail
 * screen returns result code 1.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import net.quatenex.szxy.zj.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zj.android.activity.message.SendHomeworkActivity;
import net.quatenex.szxy.zj.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.zj.android.asynctask.EtohSentMsgTask;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.enums.MessageType;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.view.MsgListView;

/**
 * 应用内消息界面--已发送界面
 */
public class EtohSentMsgActivity extends BaseActivity {

  /**
   * 消息类型
   */
  public static final String ETOH_MSG_TYPE = "etoh.msg.type";

  @InjectView(R.id.returnBtn)
  private Button returnBtn;
  @InjectView(R.id.btnEdit)
  private ImageView btnEdit;
  @InjectView(R.id.btnRefresh)
  private ImageView btnRefresh;
  @InjectView(R.id.title)
  private TextView title;
  @InjectView(R.id.rightBtn)
  private Button rightBtn;
  @InjectParamThis(Button.class)
  private Button moreBtn;
  @InjectView(R.id.contentArea)
  private MsgListView contentArea;
  @InjectView(R.id.bottomLayout)
  private RelativeLayout bottomLayout;
  @InjectView(R.id.noMsgLayout)
  private RelativeLayout noMsgLayout;
  @InjectView(R.id.timeShow)
  public static TextView timeShow;

  /**
   * Shared between the adapter, the loading task and both delete paths; each entry is a map with
   * keys such as "id", "receiverNameDesc", "time" and "realContent".
   */
  private List<HashMap<String, Object>> msgMapList = new ArrayList<HashMap<String, Object>>();

  /**
   * Only the values 2, 3, 5, 11, 12 and 13 get a title and header setup; any other value leaves
   * the title unchanged.
   */
  private int messageType;
  private final Handler handler = new Handler();
  /**
   * The footer button can only be hidden by the first completed load; the callback clears this
   * flag after that, so later loads never hide it again.
   */
  private boolean isFirstUpdateFlag = true;
  private MsgListAdapter msgListAdapter;

  private static class ViewHolder {
    ImageView iconMail;
    TextView name;
    TextView time;
    RelativeLayout dlg;
    TextView content;
    ImageView line;
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.etoh_msg);
    // Hidden by default; initWidgits shows it again only for teachers viewing types 2, 3 or 5.
    bottomLayout.setVisibility(View.GONE);
    btnRefresh.setVisibility(View.GONE);
    // Must exist before initWidgits, which hands it to the list view.
    msgListAdapter = new MsgListAdapter(this);
    Intent intent = getIntent();
    // Falls back to the NOTICE type's value when the extra is absent.
    messageType = intent.getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());
    initWidgits();
    updateMsgList(true, true);
  }

  /******************************* init methods *********************************************/

  private void initWidgits() {
    // Types 2, 3 and 5 give teachers an edit button, each opening a different composer screen;
    // types 11 and 12 only set the title.
    switch (messageType) {
      case 2:// 班级通知
        title.setText("发件箱-班级通知");
        if (getLoginedUser().isTeacher()) {
          bottomLayout.setVisibility(View.VISIBLE);
          btnEdit.setVisibility(View.VISIBLE);
          btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent();
              i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
              i.setClass(EtohSentMsgActivity.this, SendClassNoticeActivity.class);
              startActivity(i);
            }
          });
        }
        break;
      case 3:// 班级作业
        title.setText("发件箱-班级作业");
        if (getLoginedUser().isTeacher()) {
          bottomLayout.setVisibility(View.VISIBLE);
          btnEdit.setVisibility(View.VISIBLE);
          btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent();
              i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
              i.setClass(EtohSentMsgActivity.this, SendHomeworkActivity.class);
              startActivity(i);
            }
          });
        }
        break;
      case 5:// 家校成绩
        title.setText("发件箱-家校成绩");
        if (getLoginedUser().isTeacher()) {
          bottomLayout.setVisibility(View.VISIBLE);
          btnEdit.setVisibility(View.VISIBLE);
          btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent();
              i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
              i.setClass(EtohSentMsgActivity.this, SendScoreActivity.class);
              startActivity(i);
            }
          });
        }
        break;
      case 11:// 同事留言
        title.setText("发件箱-同事留言");
        break;
      case 12:// 日常表现
        title.setText("发件箱-日常表现");
        bottomLayout.setVisibility(View.GONE);
        break;
      case 13:// 联系教师
        title.setText("发件箱-联系教师");
        // Wires the header's right button to open EtohMsgActivity, the inbox for the
        // TOTEACHERMESSAGE type.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setBackgroundResource(R.drawable.btn_header);
        rightBtn.setText("收件箱");
        rightBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent i = new Intent();
            i.setClass(EtohSentMsgActivity.this, EtohMsgActivity.class);
            i.putExtra(ETOH_MSG_TYPE, MessageType.TOTEACHERMESSAGE.getValue());
            i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(i);
          }
        });
        break;
    }

    // 初始化按钮，设定事件处理和加载按钮
    returnBtn.setVisibility(View.VISIBLE);
    returnBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPress();
      }
    });

    // The footer button is created in code and replaces any injected value; a press shows "加载中..."
    // until the load callback restores the text.
    moreBtn = new Button(EtohSentMsgActivity.this);
    moreBtn.setText("更多...");
    moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
    moreBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        moreBtn.setText("加载中...");
        updateMsgList(false, false);
      }

    });
    moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
    // The footer is added before setAdapter, which older Android list views require.
    contentArea.addFooterView(this.moreBtn);
    contentArea.setDividerHeight(0);
    contentArea.setAdapter(msgListAdapter);

    // A pull-down reloads from the head of the list and, unlike the first load, shows a toast when
    // nothing new arrives.
    contentArea.setOnRefreshListener(new MsgListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        updateMsgList(true, false);
      }
    });
  }

  /**
   * Counts rows from msgMapList, binds each row to that list's map, and records in viewList the
   * view last bound at each position so that getItem returns a View rather than the data map.
   */
  private class MsgListAdapter extends BaseAdapter {
    private final List<View> viewList = new ArrayList<View>();
    private final Context context;
    private final AlphaAnimation showAnimation;
    private final AlphaAnimation hideAnimation;

    public MsgListAdapter(Context context) {
      super();
      this.context = context;

      showAnimation = new AlphaAnimation(0.0F, 1.0F);
      showAnimation.setDuration(300L);
      showAnimation.setFillAfter(true);

      hideAnimation = new AlphaAnimation(1.0F, 0.0F);
      hideAnimation.setDuration(300L);

    }

    public int getCount() {
      // A null list is reported as zero rows.
      return msgMapList != null ? msgMapList.size() : 0;
    }

    public Object getItem(int position) {
      return viewList.get(position);
    }

    public long getItemId(int position) {
      return 0;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View view, ViewGroup parent) {
      ViewHolder holder = null;
      // New rows are inflated with a ViewHolder stored in the tag; recycled rows reuse the holder
      // to skip the findViewById lookups.
      if (view == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
        holder.iconMail = (ImageView) view.findViewById(R.id.iconMail); // 邮件图标
        holder.name = (TextView) view.findViewById(R.id.name); // 收件人姓名
        holder.time = (TextView) view.findViewById(R.id.time); // 时间
        holder.content = (TextView) view.findViewById(R.id.msgContent); // 内容
        holder.dlg = (RelativeLayout) view.findViewById(R.id.dlg);
        holder.line = (ImageView) view.findViewById(R.id.line); // 条目间的分隔线
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // Appends when the position is exactly one past the end, and otherwise overwrites; binding
      // 0, 1, 2 appends three views, and rebinding 1 replaces the second.
      if (viewList.size() == position) {
        viewList.add(view);
      } else {
        viewList.set(position, view);
      }

      // Captured at bind time so that the long-press handler deletes this exact entry even after
      // the list shifts.
      final Map<String, Object> item = msgMapList.get(position);

      // 条目的点击事件
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent();
          i.setClass(EtohSentMsgActivity.this, MsgDetailActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          // The click reads the entry at the current position; request code 1 and "msgs.type" 0
          // are what onActivityResult and the detail screen rely on.
          i.putExtra("data", (HashMap<String, Object>) msgMapList.get(position));
          i.putExtra("msgs.type", 0);
          startActivityForResult(i, 1);
        }
      });

      // 条目的长按处理
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          LogUtils.debug("删除：" + position);
          AlertDialogUtils.displayAlert4Choice(EtohSentMsgActivity.this, "提示", "确定删除？", "确定",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The entry captured when the row was bound is removed from the shared list, not
                // whatever now sits at that position, and its "id" is sent to the server.
                msgMapList.remove(item);
                SzxyHttpUtils.removeSentboxMsg((String) item.get("id"), getLoginedUser());// 删除消息
                msgListAdapter.notifyDataSetChanged();
              }
            }, "取消", null);
          // Returning true consumes the long press, so the row click does not also fire.
          return true;
        }
      });

      // 显示数据
      holder.iconMail.setVisibility(View.GONE);
      // The sent-message row shows the recipient description instead of a sender, so the mail icon
      // is hidden.
      holder.name.setText((String) item.get("receiverNameDesc")); // 收件人姓名
      holder.time.setText((String) item.get("time")); // 时间
      holder.content.setText((String) item.get("realContent")); // 内容

      // 分隔线的显示
      if (position == getCount() - 1) {
        holder.line.setVisibility(View.GONE);
      } else {
        holder.line.setVisibility(View.VISIBLE);
      }
      return view;
    }
  }

  /**
   * 更新消息列表
   */
  private void updateMsgList(final boolean fromHead, final boolean isOncreate) {
    Params params = new Params(getLoginedUser());

    // Passes the type as a string, the direction (head or older) and the shared list.
    EtohSentMsgTask task =
        new EtohSentMsgTask(EtohSentMsgActivity.this, true, String.valueOf(messageType), fromHead,
            msgMapList);
    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
      @SuppressWarnings("unchecked")
      @Override
      public void successCallback(Result result) {
        // Holds only the batch fetched by this call, not the whole list.
        final List<HashMap<String, Object>> mapList =
            (List<HashMap<String, Object>>) result.getObject();
        // The empty layout appears only when the very first load returns nothing; any non-empty
        // batch hides it, and an empty refresh leaves it unchanged.
        if (isOncreate) {
          if (mapList.size() == 0) {
            noMsgLayout.setVisibility(View.VISIBLE);
          }
        }
        if (mapList.size() > 0) {
          noMsgLayout.setVisibility(View.GONE);
        }
        // The Handler was created when the activity was constructed on the main thread, so this
        // posted block runs on the UI thread.
        handler.post(new Runnable() {

          @Override
          public void run() {
            // For types 2, 3, 5, 11 and 12, the footer is hidden after the first load if fewer
            // than 5 entries are listed (for example, 3 entries hide it). For type 13 it is hidden
            // only when the list is empty. INVISIBLE keeps the footer's space.
            switch (messageType) {
              case 2:// 班级通知
              case 3:// 班级作业
              case 5:// 家校成绩
                if (isFirstUpdateFlag) {
                  if (msgMapList.size() < 5) {
                    moreBtn.setVisibility(Button.INVISIBLE);// 设置不可见，但空间仍保留
                  }
                }
                break;
              case 11:// 同事留言
              case 12:// 日常表现
                if (isFirstUpdateFlag) {
                  if (msgMapList.size() < 5) {
                    moreBtn.setVisibility(Button.INVISIBLE);// 设置不可见，但空间仍保留
                  }
                }
                break;
              case 13:// 联系教师
                if (isFirstUpdateFlag) {
                  if (msgMapList.size() <= 0) {
                    moreBtn.setVisibility(Button.INVISIBLE);// 设置不可见，但空间仍保留
                  }
                }
                break;
            }
            isFirstUpdateFlag = false;

            msgListAdapter.notifyDataSetChanged();
            // A head load ends the refresh animation and toasts only when triggered by the user;
            // an older-page load restores the footer text and toasts when no older messages came
            // back.
            if (fromHead) {
              contentArea.onRefreshComplete();
              if (!isOncreate) {
                if (mapList.isEmpty()) {
                  ToastUtils.displayTextShort(EtohSentMsgActivity.this, "暂无新信息");
                }
              }
            } else {
              moreBtn.setText("更多...");
              if (mapList.isEmpty()) {
                ToastUtils.displayTextShort(EtohSentMsgActivity.this, "没有更多信息了");
              }
            }
          }
        });

      }
    });
    task.execute(params);

  }

  // 删除消息
  private void removeData(Map<String, Object> data) {
    msgMapList.remove(data);
    msgListAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 comes from the row click. Result code 1 means the detail screen asked for
    // deletion, so the message is removed on the server and then locally. The local removal works
    // on a deserialized copy because List.remove uses equals, and HashMap equality compares the
    // entries.
    switch (requestCode) {
      case 1:
        if (resultCode == 1) {
          Map<String, Object> msgData = (HashMap<String, Object>) data.getSerializableExtra("data");
          SzxyHttpUtils.removeSentboxMsg((String) msgData.get("id"), getLoginedUser()); // 删除消息
          removeData(msgData);
        }
        break;
      default:
        break;
    }
  }
}
