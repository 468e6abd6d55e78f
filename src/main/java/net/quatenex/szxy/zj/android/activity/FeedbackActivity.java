/*
 * Collects feedback text, rejects empty input or text whose real length exceeds 1000, and sends it
 * with AddAdviceTask on the send button. A success only reveals promptText; the entered text is
 * left in place. A timer toggles the soft keyboard shortly after setup.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.StringUtil;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.AddAdviceTask;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;

public class FeedbackActivity extends BaseActivity {

  @InjectView(R.id.returnBtn)
  private Button returnBtn;
  @InjectView(R.id.title)
  private TextView title;
  @InjectView(R.id.rightBtn)
  private Button rightBtn;
  @InjectView(R.id.adviceEditText)
  private EditText adviceEditText;
  @InjectView(R.id.promptText)
  private TextView promptText;

  private String content;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_content);
    initWidgits();
  }

  private void initWidgits() {
    title.setText("意见反馈");

    returnBtn.setVisibility(View.VISIBLE);
    returnBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPress();
      }
    });
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setBackgroundResource(R.drawable.btn_style_two);
    rightBtn.setText("发送");
    rightBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it is closed whether or not the input is
        // accepted.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        content = adviceEditText.getText().toString();
        if (Validators.isEmpty(content)) {
          ToastUtils.displayTextShort(FeedbackActivity.this, "请输入内容");
        } else if (StringUtil.getRealLength(content) > 1000) {
          ToastUtils.displayTextShort(FeedbackActivity.this, "内容长度不能超过1000字符(一个汉字两个字符)");
        } else {
          // Params carries only the logged-in user; the text goes to the task through its
          // constructor.
          Params params = new Params(getLoginedUser());
          AddAdviceTask task = new AddAdviceTask(FeedbackActivity.this, content);
          task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
              promptText.setVisibility(TextView.VISIBLE);
            }
          });
          task.execute(params);
        }
      }
    });
    // After 200 ms, on the Timer's own background thread, toggles the soft keyboard's visibility
    // so it can open without the user tapping the field.
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager inputManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 200);
  }
}
