package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zj.android.R;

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
                // Focusing any of the three fields selects all of its text. The username field is
                // trimmed when it loses focus.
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
        
        // These values are read once, while the fields still hold their initial layout text; they
        // do not follow later edits.
        String username = usernameEditText.getText().toString();
        String phoneNum = phoneNumEditText.getText().toString();
        String checkNum = checkNumEditText.getText().toString();
        
        // The click handlers for getting the code and for recovering the password currently do
        // nothing.
        huoQuYzmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        quHuiMMBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
    }
    
}
