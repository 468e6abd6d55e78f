/*
 * Forgot-password screen: the user enters a username and phone number, requests a verification
 * code for that phone, then submits the username and code to recover the password. Both requests
 * use a LoginedUser built by getSiteUser. The code request runs through GetYzmTask with a toast
 * for success and one for failure. The recovery request runs on a plain thread and shows the text
 * returned by forgetPassword as a long toast.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.GetYzmTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class WangJiMiMaActivity extends BaseActivity {
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    
    @InjectView(R.id.usernameEditText)
    private EditText usernameEditText;
    
    @InjectView(R.id.phoneNumEditText)
    private EditText phoneNumEditText;
    
    @InjectView(R.id.checkNumEditText)
    private EditText checkNumEditText;
    
    @InjectView(R.id.huoQuYzmBtn)
    private Button huoQuYzmBtn;
    
    @InjectView(R.id.quHuiMMBtn)
    private Button quHuiMMBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wangjimima);
        initWidgets();
    }
    
    private void initWidgets() {
        // 顶部栏
        title.setText("取回密码");
        
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        
        // 键盘
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((EditText) v).selectAll();
                } else if(v.equals(usernameEditText)) {
                    usernameEditText.setText(StringUtils.trim(usernameEditText.getText().toString()));
                }
            }
        };
        usernameEditText.setOnFocusChangeListener(onFocusChangeListener);
        phoneNumEditText.setOnFocusChangeListener(onFocusChangeListener);
        checkNumEditText.setOnFocusChangeListener(onFocusChangeListener);
        
        huoQuYzmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read through getSiteUser at the moment the button is tapped,
                // so it reflects the field's current text.
                GetYzmTask yzmTask = new GetYzmTask(WangJiMiMaActivity.this);
                yzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        ToastUtils.displayTextShort(WangJiMiMaActivity.this, "验证码已发送");
                    }
                });
                yzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        ToastUtils.displayTextShort(WangJiMiMaActivity.this, result.getMessage());
                    }
                });
                yzmTask.execute(new Params(getSiteUser()));
            }
        });
        
        quHuiMMBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values and the site user are read on the main thread before the worker
                // starts; the worker only makes the blocking call and passes its return value to
                // the toast.
                final String username = usernameEditText.getText().toString();
                final String verifyCode = checkNumEditText.getText().toString();
                final LoginedUser loginedUser = getSiteUser();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.displayTextLong(WangJiMiMaActivity.this,
                                SzxyHttpUtils.forgetPassword(username, verifyCode, loginedUser));
                    }
                }).start();
            }
        });
        
    }
    
    // 只带站点配置和所填手机号的用户，供获取验证码和取回密码使用
    private LoginedUser getSiteUser() {
        LoginedUser loginedUser = new LoginedUser();
        // The site configuration is looked up for the app's custom edition; the phone is the raw
        // field text, not trimmed.
        loginedUser.setWebsiteConfig(getWebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()));
        loginedUser.setPhone(phoneNumEditText.getText().toString());
        return loginedUser;
    }
    
}
