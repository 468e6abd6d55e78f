/*
 * Lets a teacher send a daily-performance note, or a parent contact teachers, to users picked from
 * a receiver list. initWidgits wires the receiver and template pickers, and onActivityResult
 * writes their results into selectedReceiverList and the content box. The title bar's send button
 * validates the inputs, joins the ids from that list, and runs SendDailyPerformanceTask. The
 * success callback shows a banner for 3000 ms and caches the sent draft under a teacher-specific
 * or parent-specific key.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.message.SendDailyPerformanceTask;
import net.quatenex.szxy.zj.android.entity.DailyPerformance;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SendDailyPerformanceActivity extends TitleBaseActivity {

	@InjectView(R.id.receiverInput)
	private TextView receiverInput;
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	@InjectView(R.id.homeworkTemplateSelect)
	private ImageButton templateSelect;
	@InjectView(R.id.saveTemplateBtn)
	private SlipButton saveTemplateBtn;
	@InjectView(R.id.signView)
	private RelativeLayout signView;
	@InjectView(R.id.signInput)
	private EditText signInput;

	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.text)
	private TextView text;
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	/**
	 * Receivers picked in SelectReceiverActivity. The whole list is replaced on each confirmed
	 * pick, and its ids are what get sent.
	 */
	private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();

	private static final int REQUESTCODE_GET_RECEIVER = 1;
	private static final int REQUESTCODE_GET_TEMPLATE = 2;

	/**
	 * Used to hide the result banner 3000 ms after it is shown.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_daily_performance);

		initWidgits();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected TitleBarWraper initTitle() {
		// The role decides the title: teachers see the daily-performance title, and every other
		// user sees the contact-teacher one.
		String title = getLoginedUser().isTeacher() ? "发日常表现" : "联系教师";
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		View.OnClickListener backOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};
		String right = "发送";
		View.OnClickListener rightOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				final String receiverName = receiverInput.getText().toString();
				final String smsSign = signInput.getText().toString();
				final String content = contentInput.getText().toString();

				// The check reads the receiver label text, so it fails whenever no pick has set a
				// label.
				if (!validateIsNotEmpty(receiverName, content)) {
					return;
				}

				// 收件人 id 以 "; " 分隔
				String receiverIds = "";
				for (int i = 0; i < selectedReceiverList.size(); i++) {
					// Each id is followed by "; ", trailing separator included: ids 3 and 5 give
					// "3; 5; ".
					receiverIds += selectedReceiverList.get(i).getUserId() + "; ";
				}

				SendDailyPerformanceTask task = new SendDailyPerformanceTask(SendDailyPerformanceActivity.this, true);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
					@Override
					public void successCallback(Result<String> result) {
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText(result.getMessage());
						handler.postDelayed(new Runnable() {
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000L);

						// When the save-template switch is on, the in-memory template entry for
						// this account is dropped.
						if (saveTemplateBtn.isChecked()) {
							CacheUtils.clearObjectMemoryCache("message.template" + getLoginedUser().getAccountId());
						}

						// 只保留最后一次发送时选择的收件人, saveTemplateBtn, smsSign, contentInput
						DailyPerformance dailyPerformance = new DailyPerformance();
						dailyPerformance.setSelectedReceiverList(selectedReceiverList);
						dailyPerformance.setSmsSign(smsSign);
						dailyPerformance.setSaveTemplate(saveTemplateBtn.isChecked());
						dailyPerformance.setContent(content);
						// The draft is cached under a key chosen by role. A user who is neither
						// teacher nor parent gets nothing cached. initWidgits here starts blank
						// and does not restore from this entry.
						if (getLoginedUser().isTeacher()) {
							CacheUtils.setObjectToCache("teacher.dailyperformance" + getLoginedUser().getAccountId(), dailyPerformance);
						} else if (getLoginedUser().isParent()) {
							CacheUtils.setObjectToCache("parent.dailyperformance" + getLoginedUser().getAccountId(),
									dailyPerformance);
						}
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
					@Override
					public void failCallback(Result<String> result) {
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_failure);
						text.setText(result.getMessage());
						handler.postDelayed(new Runnable() {
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000L);
					}
				});
				// Parameters are passed positionally: user, joined ids, signature, content,
				// save-template flag.
				task.execute(getLoginedUser(), receiverIds, smsSign, content, saveTemplateBtn.isChecked());
			}
		};
		TitleBarWraper titleBarWraper = new TitleBarWraper(title, backOnClickListener, right, rightOnClickListener);
		return titleBarWraper;
	}

	private void initWidgits() {

		// The save-template switch always starts on, because this screen restores no earlier
		// choice.
		saveTemplateBtn.setChecked(true);
		receiverSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				// The current list is sent so the picker can show the existing selection.
				intent.putExtra("selectedReceiverList", (Serializable) selectedReceiverList);

				intent.setClass(SendDailyPerformanceActivity.this, SelectReceiverActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
			}
		});
		// Parents get no signature row. The hint is still set for every user, though it stays
		// hidden for parents.
		if (getLoginedUser().isParent()) {
			signView.setVisibility(View.GONE);
		}
		signInput.setHint(getLoginedUser().getName());

		templateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

				// Tells the shared template picker which kind of templates to offer.
				intent.putExtra("type", 2);
				intent.setClass(SendDailyPerformanceActivity.this, SelectTemplateActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUESTCODE_GET_RECEIVER:
				// Result code 1 is the only one treated as a confirmed pick. Any other result
				// code, or a null Intent, keeps the earlier list.
				if (resultCode == 1 && data != null) {
					selectedReceiverList = (List<EtohUser>) data.getSerializableExtra("selectedReceiverList");
					String receiverName = "";
					// One receiver shows that name. Because size 1 is caught first, the size > 0
					// branch handles two or more and shows the first name plus "等", so [A, B]
					// shows "A等". An empty list gives an empty label.
					if (selectedReceiverList.size() == 1) {
						receiverName = selectedReceiverList.get(0).getName();
					} else if (selectedReceiverList.size() > 0) {
						receiverName = selectedReceiverList.get(0).getName() + "等";
					}
					receiverInput.setText(receiverName);
				}

				break;
			case REQUESTCODE_GET_TEMPLATE:
				if (resultCode == 1 && data != null) {
					String template = data.getStringExtra("template");
					contentInput.setText(template);
					contentInput.requestFocus();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Checks the receiver first and then the content. It toasts a prompt for the first empty one
	 * and returns false, which makes the send handler return before anything is sent.
	 */
	private boolean validateIsNotEmpty(String receiverName, String content) {
		if (StringUtils.isEmpty(receiverName)) {
			ToastUtils.displayTextShort(this, "请选择收件人");
			return false;
		}
		if (StringUtils.isEmpty(content)) {
			ToastUtils.displayTextShort(this, "请输入内容");
			return false;
		}
		return true;
	}

}
