/*
 * Edits one account field on a detail screen. The caller passes a title, the current text and a
 * serialized Account. Save validates the text, writes it into that Account and sends the whole
 * Account to the server on a background thread. On success the new text is put back on the
 * launching intent, which is returned as RESULT_OK, and a prompt becomes visible. The soft
 * keyboard is toggled shortly after the screen opens and hidden again on Save.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;

/**
 * 
 * 每项属性的明细页面
 * 
 */
public class SubContentActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;

    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String ACCOUNTSTR = "account_str";
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.contentEditText)
    private EditText contentEditText;
    @InjectView(R.id.promptText)
    private TextView promptText;
    private String titleStr;
    private String contentStr;
    private Account account;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_content);
        handler = new Handler();
        Bundle bundle = getIntent().getExtras();
        // The caller must supply extras holding a serialized Account under ACCOUNTSTR; Save later
        // sends this same object after isContentLegal has changed it.
        account = (Account) bundle.getSerializable(ACCOUNTSTR);
        initWidgits();
    }

    /**
     * 初始化页面控件
     */
    private void initWidgits() {
        titleStr = getIntent().getStringExtra(TITLE);
        contentStr = getIntent().getStringExtra(CONTENT);

        title.setText(titleStr);
        contentEditText.setText(getIntent().getStringExtra(CONTENT));

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPress();
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_style_two);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Stored in the field because isContentLegal reads titleStr and contentStr from
                // the fields, not from its arguments, and the success handler also puts this value
                // on the intent.
                contentStr = contentEditText.getText().toString();
                // Validation also copies the text into account (sex or email), so the update below
                // sends the edited value; when it fails a toast is shown and nothing is sent.
                if (isContentLegal(titleStr, contentStr)) {
                    // 修改账号信息
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Result result = SzxyHttpUtils.updateAccountV3(account,
                                        getLoginedUser());
                                // The network call runs off the main thread. The UI changes are
                                // posted back through the handler created in onCreate, and an
                                // exception is only logged, so the screen stays unchanged.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result.isSuccess()) {
                                            getIntent().putExtra(CONTENT, contentStr);
                                            setResult(RESULT_OK, getIntent());
                                            promptText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                        }
                    }.start();
                }
            }
        });

        // 弹出软键盘
        Timer timer = new Timer();
        // Runs once after 200 ms on the timer's own thread and toggles the soft keyboard for the
        // edit field.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * 校验显示内容是否合法（校验的是当前页面的标题和内容字段）
     * 
     * @return 校验结果
     */
    protected Boolean isContentLegal(String titleText, String contentText) {
        // Titles other than 性别 and 邮箱 always pass and leave account untouched. For 性别 only 男 or 女
        // is accepted, stored as sex 1 or 2; for 邮箱 any non-empty text is stored as the email.
        // Example: title 性别 with text 女 sets sex to 2 and returns true.
        Boolean result = true;
        if ("性别".equals(titleStr)) {
            if (Validators.isEmpty(contentStr)) {
                ToastUtils.displayTextShort(this, "请输入性别");
                result = false;
            } else if (!"男".equals(contentStr) && !"女".equals(contentStr)) {
                ToastUtils.displayTextShort(this, "请输入正确性别");
                result = false;
            } else {
                if ("男".equals(contentStr)) {
                    account.setSex(1);
                } else if ("女".equals(contentStr)) {
                    account.setSex(2);
                }
            }

        } else if ("邮箱".equals(titleStr)) {
            if (Validators.isEmpty(contentStr)) {
                ToastUtils.displayTextShort(this, "请输入邮箱地址");
                result = false;
            } else {
                account.setEmail(contentStr);
            }
        }

        return result;
    }

}
