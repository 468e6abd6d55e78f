/*
 * Shows one inbox or sent message whose fields arrive as a serialized HashMap in the DATA intent
 * extra. onCreate reads the box type and message type from the intent, then initWidgits fills five
 * header rows, the subject and the body from that map. For inbox messages of three MessageType
 * values it also opens a reply box. The reply box sends the text through an async task and shows a
 * success or failure banner for 3000 ms. Delete asks for confirmation and then leaves with result
 * code 1, handing the deletion back to the caller.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.message.ReplyColleagueMessageTask;
import net.quatenex.szxy.zj.android.asynctask.message.ReplyDailyPerformanceTask;
import net.quatenex.szxy.zj.android.enums.MessageType;

import org.apache.commons.lang.StringUtils;

/**
 * 收发件详情
 * 
 */
public class MsgDetailActivity extends BaseActivity {

    /**
     * Key of the extra holding the message map (title, realContent, id, time and so on);
     * initWidgits casts it back to HashMap, so callers must put a HashMap there.
     */
    public static final String DATA = "data";

    /**
     * Key of the int extra for the message type; it decides whether replying is offered and which
     * task sends the reply.
     */
    public static final String ETOH_MSG_TYPE = "etoh.msg.type";
    //收发件箱类型：取值MSGS_TYPE_RECEIVE(收件箱)或者MSGS_TYPE_SENT(发件箱)
    public static final String MSGS_TYPE = "msgs.type";

    /**
     * Runs the delayed runnables that hide the result banner 3000 ms after a reply finishes.
     */
    private final Handler handler = new Handler();

    public static final int MSGS_TYPE_SENT = 0;

    public static final int MSGS_TYPE_RECEIVE = 1;

    // 初始view数组
    private TextView[] heads;
    // 主题 UI控件
    @InjectView(R.id.msgDetailTitle)
    private TextView msgDetailTitle;
    // 内容 UI控件
    @InjectView(R.id.content)
    private TextView content;

    @InjectView(R.id.tab1)
    private ScrollView scrollView;
    /**
     * Holds MSGS_TYPE_SENT or MSGS_TYPE_RECEIVE from the intent; any other value fills none of the
     * header rows.
     */
    private int msg_type;

    @InjectView(R.id.replyLayout)
    private RelativeLayout replyLayout;

    @InjectView(R.id.replyEditText)
    private EditText replyEditText;

    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    // 返回按钮
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    // 删除按钮
    @InjectView(R.id.rightBtn)
    private Button deleteBtn;
    // 标题
    @InjectView(R.id.title)
    private TextView title;
    /**
     * Result banner for a reply: both task callbacks show it, flag holds its success or failure
     * icon, text holds the task's message.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;

    @InjectView(R.id.flag)
    private ImageView flag;

    @InjectView(R.id.text)
    private TextView text;

    /**
     * Read from ETOH_MSG_TYPE and falls back to the TEACHERMESSAGE value when the extra is absent.
     */
    private int messageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls in initWidgits resolve against this layout, so it must be set
        // first.
        setContentView(R.layout.msg_detail);

        // Defaults to the inbox view when the caller gives no box type.
        msg_type = getIntent().getIntExtra(MSGS_TYPE, MSGS_TYPE_RECEIVE);
        messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.TEACHERMESSAGE.getValue());

        initWidgits();
    }

    /**
     * Runs once from onCreate: fills the screen from the DATA map and wires the reply, delete and
     * return buttons.
     */
    private void initWidgits() {
        returnBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setBackgroundResource(R.drawable.btn_icon_delete);
        title.setText("详细信息");

        // 初始view数组
        heads = new TextView[5];
        // Row order is person, type, send time, SMS flag, SMS send time; the last row is hidden
        // when no SMS was sent.
        heads[0] = (TextView) findViewById(R.id.t1);
        heads[1] = (TextView) findViewById(R.id.t2);
        heads[2] = (TextView) findViewById(R.id.t3);
        heads[3] = (TextView) findViewById(R.id.t4);
        heads[4] = (TextView) findViewById(R.id.t5);

        // If the extra is missing, data is null and the first data.get call throws.
        final Map<String, Object> data = (HashMap<String, Object>) getIntent()
                .getSerializableExtra(DATA);
        // 设置标题
        msgDetailTitle.setText(StringUtils.isEmpty((String) data.get("title")) ? "无主题" : (String) data.get("title"));
        // The body is set as plain text, while the sender row is rendered as HTML with a green
        // name.
        content.setText((String) data.get("realContent"));

        if (msg_type == MSGS_TYPE_RECEIVE) {
            // 发送人
            TextViewHtmlUtil.setTextByHtml(heads[0],
                    "发件人：<font color='#4bab12'>" + (String) data.get("senderNameDesc") + "</font>");
            // 类型
            heads[1].setText(new StringBuilder().append("类型：")
                    .append((String) data.get("typeStr")).toString());
            // 发送时间
            heads[2].setText(new StringBuilder().append("发送时间：")
                    .append((String) data.get("time")).toString());
            // 是否已发短信
            boolean needSMS = (Boolean) data.get("needSms");
            // The Boolean unboxing just above needs a needSms entry; a missing one throws
            // NullPointerException before any row is set.
            heads[3].setText(new StringBuilder().append("是否发送短信：")
                    .append(needSMS ? "是" : "否").toString());
            // 短信发送时间
            if (needSMS) {
                heads[4].setText(new StringBuilder().append("短信发送时间：")
                        .append((String) data.get("sendTime")).toString());
            } else {
                heads[4].setVisibility(View.GONE);
            }

            // The reply box appears only for these three types in the inbox; otherwise replyLayout
            // keeps the visibility set in the layout.
            if (messageType == MessageType.TEACHERMESSAGE.getValue()
                    || messageType == MessageType.TOPARENTMESSAGE.getValue()
                    || messageType == MessageType.TOTEACHERMESSAGE.getValue()) {
                replyLayout.setVisibility(View.VISIBLE);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 隐藏输入键盘
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(MsgDetailActivity.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before validation, so it closes even when the
                        // empty-input toast is shown.
                        inputManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
                        String replyContent = replyEditText.getText().toString();
                        // StringUtils.isEmpty rejects only null and "", so a reply made only of
                        // spaces is still sent.
                        if (StringUtils.isEmpty(replyContent)) {
                            ToastUtils.displayTextShort(MsgDetailActivity.this, "请先输入回复的内容");
                            return;
                        }
                        // Dispatches on the raw int: 12 and 13 go to ReplyDailyPerformanceTask and
                        // 11 goes to ReplyColleagueMessageTask. Any other value matches no case,
                        // so no task starts and no banner appears.
                        switch (messageType) {
                            case 12:
                            case 13:
                                ReplyDailyPerformanceTask replyDailyPerformanceTask = new ReplyDailyPerformanceTask(MsgDetailActivity.this, true);
                                replyDailyPerformanceTask
                                        .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                                            @Override
                                            public void successCallback(Result<String> result) {
                                                // The banner stays visible for 3000 ms and then
                                                // becomes INVISIBLE rather than GONE, so it keeps
                                                // its space in the layout.
                                                msgFlagLayout.setVisibility(View.VISIBLE);
                                                flag.setBackgroundResource(R.drawable.icon_success);
                                                text.setText(result.getMessage());
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        msgFlagLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                }, 3000);
                                            }
                                        });
                                replyDailyPerformanceTask
                                        .setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                            @Override
                                            public void failCallback(Result<String> result) {
                                                // A failure reuses the same banner with the failure
                                                // icon and the returned message, and hides it after
                                                // the same 3000 ms.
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
                                // Arguments are passed in this order: logged-in user, message id,
                                // reply text, subject. The subject is plain concatenation, so the
                                // title "作业" becomes "re:作业" and a missing title gives "re:null".
                                replyDailyPerformanceTask.execute(getLoginedUser(), data.get("id"),
                                        replyContent, "re:" + data.get("title"));
                                break;
                            case 11:
                                // The callbacks match the daily-performance branch; only the task
                                // class and its second constructor argument differ.
                                ReplyColleagueMessageTask replyColleagueMessageTask = new ReplyColleagueMessageTask(MsgDetailActivity.this, false);
                                replyColleagueMessageTask
                                        .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                                            @Override
                                            public void successCallback(Result<String> result) {
                                                msgFlagLayout.setVisibility(View.VISIBLE);
                                                flag.setBackgroundResource(R.drawable.icon_success);
                                                text.setText(result.getMessage());
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        msgFlagLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                }, 3000);
                                            }
                                        });
                                replyColleagueMessageTask
                                        .setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                                            @Override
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
                                replyColleagueMessageTask.execute(getLoginedUser(), data.get("id"),
                                        replyContent, "re:" + data.get("title"));
                                break;
                        }
                    }
                });
            }
        } else if (msg_type == MSGS_TYPE_SENT) {
            // 收件人
            TextViewHtmlUtil.setTextByHtml(heads[0],
                    "收件人：<font color='#4bab12'>" + (String) data.get("receiverNameDesc")
                            + "</font>");

            // 类型
            heads[1].setText(new StringBuilder().append("类型：")
                    .append((String) data.get("typeStr")).toString());
            // 发送时间
            heads[2].setText(new StringBuilder().append("发送时间：")
                    .append((String) data.get("time")).toString());
            // 是否已发短信
            boolean needSMS = (Boolean) data.get("needSms");
            // The sent branch repeats the inbox rows, with receiverNameDesc in the first row, and
            // never shows the reply box. The same needSms entry is required here.
            heads[3].setText(new StringBuilder().append("是否发送短信：")
                    .append(needSMS ? "是" : "否").toString());

            // 短信发送时间
            if (needSMS) {
                heads[4].setText(new StringBuilder().append("短信发送时间：")
                        .append((String) data.get("sendTime")).toString());
            } else {
                heads[4].setVisibility(View.GONE);
            }
        }

        // 删除按钮
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts; the negative button just closes the dialog.
                Dialog dialog = new AlertDialog.Builder(MsgDetailActivity.this).setTitle("提示").setMessage(
                        "确定要删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Nothing is deleted here; the caller gets result code 1 with the
                        // launching intent, which still carries the DATA extra.
                        setResult(1, getIntent());
                        onBackPress();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();
            }
        });

        // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

    }

}
