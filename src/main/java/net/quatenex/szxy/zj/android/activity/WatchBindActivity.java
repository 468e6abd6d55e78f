/*
 * Lets the logged-in user enter and save a watch serial number for their account. The field is
 * pre-filled with the stored id, and the keyboard is popped up shortly after the screen opens. On
 * save, the input must be 15 characters and pass the number check before UpdateUserWatchTask is
 * run. Only when the task reports success is the new id written to the saved login info, a
 * RESULT_OK result set and an update broadcast sent. On failure the server message is shown as a
 * toast.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.user.UpdateUserWatchTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.ToastUtils;

/**
 * 手表绑定设置
 */
public class WatchBindActivity extends BaseActivity {

      @InjectView(R.id.title)
      private TextView title;
      @InjectView(R.id.rightBtn)
      private Button rightBtn;

      @InjectView(R.id.returnBtn)
      private Button returnBtn;
      @InjectView(R.id.contentEditText)
      private EditText contentEditText;
      @InjectView(R.id.promptText)
      private TextView promptText;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.watch_bind);
            initWidgits();
      }

      private void initWidgits() {
            title.setText("开心熊宝手表绑定");
            // Starts the field with the id already bound to the logged-in user, so saving without
            // edits resubmits the same value.
            contentEditText.setText(getLoginedUser().getWatchId());

            returnBtn.setVisibility(View.VISIBLE);
            returnBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        onBackPress();
                  }
            });

            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_style_two);
            rightBtn.setText("保存");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // 关键盘
                        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard opened by the delayed timer below, using the clicked
                        // button's window token.
                        m.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        final String contentStr = contentEditText.getText().toString();
                        if (Validators.isEmpty(contentStr)) {
                              ToastUtils.displayTextShort(WatchBindActivity.this, "请输入手表序列号");
                        } else {
                              // Both checks must pass, so "12345678901234" (14 digits) gets the
                              // "enter a correct serial" toast, and 15 digits are sent to the
                              // server.
                              if (Validators.isNumber(contentStr) && contentStr.length() == 15) {
                                    LoginedUser user = getLoginedUser();
                                    // The user handed to the task in Params already carries the
                                    // new id; the stored login info is only rewritten in the
                                    // success callback.
                                    user.setWatchId(contentStr);

                                    UpdateUserWatchTask updateUserWatchTask = new UpdateUserWatchTask(WatchBindActivity.this, true);
                                    updateUserWatchTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                          @Override
                                          public void successCallback(Result result) {
                                                // Reveals the prompt text only after the server
                                                // accepts the change; it stays hidden on failure.
                                                promptText.setVisibility(View.VISIBLE);

                                                LoginedUser loginedUser = getLoginedUser();
                                                // Sets the id again on the user returned by
                                                // getLoginedUser() before persisting it, so the
                                                // saved login info holds the new id whatever object
                                                // the task worked on.
                                                loginedUser.setWatchId(contentStr);
                                                ApplicationConfigHelper.setLastLoginUserInfo(WatchBindActivity.this, loginedUser);

                                                // Marks the caller's result as RESULT_OK, reusing
                                                // the launching intent, but the screen is not
                                                // finished here; the user leaves with the return
                                                // button.
                                                setResult(RESULT_OK, getIntent());
                                                // 发送广播
                                                Intent intent = new Intent("brocast_for_watch_update");
                                                // Other screens can listen for this action to
                                                // refresh anything that shows the watch id.
                                                sendBroadcast(intent);
                                          }
                                    });
                                    updateUserWatchTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                          @Override
                                          public void failCallback(Result result) {
                                                // Shows the message carried in the task's failure
                                                // result; the new id is not saved locally in this
                                                // case.
                                                ToastUtils.displayTextShort(WatchBindActivity.this, result.getMessage());
                                          }
                                    });
                                    updateUserWatchTask.execute(new Params(user));
                              } else {
                                    ToastUtils.displayTextShort(WatchBindActivity.this, "请输入正确的手表序列号");
                              }

                        }
                  }
            });

            // 弹出键盘
            Timer timer = new Timer();
            // After a 200 ms delay on the Timer's own thread, toggles the soft keyboard so it
            // appears once the layout is up.
            timer.schedule(new TimerTask() {
                  public void run() {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                  }
            }, 200);
      }
}
