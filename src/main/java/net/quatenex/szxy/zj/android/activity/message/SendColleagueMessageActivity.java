/*
 * Lets a user write a message to colleagues and send it, remembering the last sent draft per
 * account. On creation, initWidgits restores the receivers, signature, template switch and text
 * from the object cache, then wires two pickers. Picker results come back through onActivityResult
 * and update three shared collections: per-group receiver lists, per-group all-selected flags, and
 * their merged list. The title bar's send button validates the inputs and joins the merged
 * receivers' ids. It then runs SendColleagueMessageTask, whose success callback shows a banner and
 * writes those same collections and inputs back to the cache.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.annotation.SuppressLint;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.message.SendColleagueMessageTask;
import net.quatenex.szxy.zj.android.entity.ColleagueMessage;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SendColleagueMessageActivity extends TitleBaseActivity {

	@InjectView(R.id.receiverInput)
	private TextView receiverInput;
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	@InjectView(R.id.messageTemplateSelect)
	private ImageButton messageTemplateSelect;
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
	 * Request codes that let onActivityResult tell the receiver picker's result from the template
	 * picker's.
	 */
	private static final int REQUESTCODE_GET_RECEIVER = 1;
	private static final int REQUESTCODE_GET_TEMPLATE = 2;

	/**
	 * Used to hide the result banner 3000 ms after it is shown.
	 */
	private final Handler handler = new Handler();

	/**
	 * Merged, de-duplicated receivers across all groups. This is the list whose ids are sent, and
	 * it is rebuilt whenever the receiver picker returns.
	 */
	private List<EtohUser> allSelectedReceiverList = new ArrayList<EtohUser>();
	/**
	 * Group id to whether the whole group was ticked in the picker. It is sent to the picker so
	 * the picker can show its earlier state, and it is cached after a successful send.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Group id to the users picked in that group. This is the source from which
	 * allSelectedReceiverList is merged.
	 */
	private final Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_colleague_message);

		initWidgits();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected TitleBarWraper initTitle() {
		String title = "给同事留言";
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

				// Hides the keyboard before validating, so a toast or the result banner is not
				// covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				final String receiverName = receiverInput.getText().toString();
				final String smsSign = signInput.getText().toString();
				final String content = contentInput.getText().toString();

				// The check reads the receiver label text, not the list, so a label restored from
				// cache is enough to pass.
				if (!validateIsNotEmpty(receiverName, content)) {
					return;
				}

				// 收件人 id 以 "; " 分隔
				String receiverIds = "";
				for (EtohUser user : allSelectedReceiverList) {
					// Each id is followed by "; ", trailing separator included: ids 7 and 9 give
					// "7; 9; ".
					receiverIds += user.getUserId() + "; ";
				}

				SendColleagueMessageTask task = new SendColleagueMessageTask(SendColleagueMessageActivity.this, true);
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

						// 只保留最后一次发送时选择的收件人, saveTemplateBtn,
						// smsSign, contentInput
						ColleagueMessage colleagueMessage = new ColleagueMessage();
						// The cached object is handed the activity's live collections, and the
						// cache is keyed by account id. On the next visit, initWidgits reads them
						// back.
						colleagueMessage.setGroupId2IsAllSelectedMap(groupId2IsAllSelectedMap);
						colleagueMessage.setGroupId2SelectedReceiverListMap(groupId2SelectedReceiverListMap);
						colleagueMessage.setAllSelectedReceiverList(allSelectedReceiverList);
						colleagueMessage.setSmsSign(smsSign);
						colleagueMessage.setSaveTemplate(saveTemplateBtn.isChecked());
						colleagueMessage.setContent(content);
						CacheUtils.setObjectToCache("teacher.colleaguemessage" + getLoginedUser().getAccountId(), colleagueMessage);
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
		ColleagueMessage colleagueMessage = null;
		Object obj = (Object) CacheUtils.getObjectFromCache("teacher.colleaguemessage" + getLoginedUser().getAccountId());
		if (null != obj) {
			colleagueMessage = (ColleagueMessage) obj;
			// Clears first, so restored values replace any existing entries instead of merging
			// with them.
			groupId2IsAllSelectedMap.clear();
			groupId2SelectedReceiverListMap.clear();
			allSelectedReceiverList.clear();
			groupId2SelectedReceiverListMap.putAll(colleagueMessage.getGroupId2SelectedReceiverListMap());
			groupId2IsAllSelectedMap.putAll(colleagueMessage.getGroupId2IsAllSelectedMap());
			allSelectedReceiverList.addAll(colleagueMessage.getAllSelectedReceiverList());

			String receiverName = "";
			// Label rule: no receivers gives an empty label, one gives that name, and several give
			// the first name followed by "等". For example, [A, B, C] gives "A等".
			if (allSelectedReceiverList.size() == 1) {
				receiverName = allSelectedReceiverList.get(0).getName();
			} else if (allSelectedReceiverList.size() > 1) {
				receiverName = allSelectedReceiverList.get(0).getName() + "等";
			}
			receiverInput.setText(receiverName);
			signInput.setText(colleagueMessage.getSmsSign());
			saveTemplateBtn.setChecked(colleagueMessage.isSaveTemplate());
			contentInput.setText(colleagueMessage.getContent());
		} else {
			// With nothing cached, the save-template switch defaults to on.
			saveTemplateBtn.setChecked(true);
		}

		// The signature row is shown only for users allowed to send teacher SMS. Its hint is the
		// user's own name.
		if (getLoginedUser().isAllowSendTeacherSms()) {
			signView.setVisibility(View.VISIBLE);
			signInput.setHint(getLoginedUser().getName());
		} else {
			signView.setVisibility(View.GONE);
		}

		receiverSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				// Each map is packed into its own Bundle keyed by group id. An empty map adds no
				// extra.
				if (groupId2SelectedReceiverListMap.size() != 0) {
					Bundle b = new Bundle();
					for (String key : groupId2SelectedReceiverListMap.keySet()) {
						b.putSerializable(key, (Serializable) groupId2SelectedReceiverListMap.get(key));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", b);
				}
				if (groupId2IsAllSelectedMap.size() != 0) {
					Bundle b = new Bundle();
					for (String key : groupId2IsAllSelectedMap.keySet()) {
						b.putBoolean(key, groupId2IsAllSelectedMap.get(key));
					}
					intent.putExtra("groupId2IsAllSelectedMap", b);
				}

				intent.setClass(SendColleagueMessageActivity.this, SelectColleagueActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
			}
		});

		messageTemplateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

				// Tells the shared template picker which kind of templates to offer.
				intent.putExtra("type", 4);
				intent.setClass(SendColleagueMessageActivity.this, SelectTemplateActivity.class);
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
				// code, or a null Intent, leaves the current selection unchanged.
				if (resultCode == 1 && data != null) {
					// The merged list is started fresh, while the group maps below are only
					// updated. Groups missing from the result keep their earlier entries. If the
					// receiver Bundle is absent, the merged list stays empty.
					allSelectedReceiverList = new ArrayList<EtohUser>();
					Bundle b = data.getBundleExtra("groupId2SelectedReceiverListMap");
					if (null != b) {
						for (String key : b.keySet()) {
							List<EtohUser> tempReceiverList = (List<EtohUser>) b.getSerializable(key);
							groupId2SelectedReceiverListMap.put(key, tempReceiverList);
						}
						for (String key : groupId2SelectedReceiverListMap.keySet()) {
							List<EtohUser> selectedReceiverList = groupId2SelectedReceiverListMap.get(key);
							for (EtohUser user : selectedReceiverList) {
								// Uses contains, and therefore equals, to drop users picked in
								// more than one group. For example, groups {A, B} and {B, C} merge
								// into [A, B, C] in map iteration order.
								if (!allSelectedReceiverList.contains(user)) {
									allSelectedReceiverList.add(user);
								}
							}
						}
					}

					Bundle isAllSelectedBundle = data.getBundleExtra("groupId2IsAllSelectedMap");
					if (null != isAllSelectedBundle) {
						for (String key : isAllSelectedBundle.keySet()) {
							boolean isAllSelected = isAllSelectedBundle.getBoolean(key);
							groupId2IsAllSelectedMap.put(key, isAllSelected);
						}
					}

					String receiverName = "";
					if (allSelectedReceiverList.size() == 1) {
						receiverName = allSelectedReceiverList.get(0).getName();
					} else if (allSelectedReceiverList.size() > 1) {
						receiverName = allSelectedReceiverList.get(0).getName() + "等";
					}
					receiverInput.setText(receiverName);
				}

				break;
			case REQUESTCODE_GET_TEMPLATE:
				if (resultCode == 1 && data != null) {
					String template = data.getStringExtra("template");
					contentInput.setText(template);
					// Focus moves to the content box so the inserted template can be edited
					// straight away.
					contentInput.requestFocus();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Checks the receiver first and then the content. It toasts a prompt for the first empty one
	 * and returns false.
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
