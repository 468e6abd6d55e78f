/*
 * Builds the settings rows for version info, cache clearing and feedback, wiring each row's button
 * to an action. Version info and feedback just start an activity. Clearing the cache asks for
 * confirmation, then deletes the account's stored message lists, message details and their image
 * and voice files on a worker thread. It then empties the shared msgLists list and refreshes
 * contentAreaAdapter through the handler, so the caller's list and adapter see the change.
 */
package net.quatenex.szxy.zj.android.adapter.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.util.AlertDialogUtils;

import java.util.List;

import net.quatenex.szxy.zj.android.activity.EditionActivity;
import net.quatenex.szxy.zj.android.activity.FeedbackActivity;
import net.quatenex.szxy.zj.android.adapter.BaseListAdapter;
import net.quatenex.szxy.zj.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zj.android.entity.FeeServiceUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.zj.android.model.weixin.MsgListModel;
import net.quatenex.szxy.zj.android.pay.PayActivity;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;

public class ProfileListAdapter extends BaseListAdapter {

	private LoginedUser loginedUser;
	/**
	 * Receives posts from the cache-clear worker, so UI changes run on the handler's looper thread
	 * rather than on the worker.
	 */
	private Handler handler;
	private List<MsgList> msgLists;
	private ContentAreaAdapter contentAreaAdapter;
	private FeeServiceUser orderFeeService;

	public ProfileListAdapter(Activity context, LoginedUser loginedUser,
			Handler handler, List<MsgList> msgLists,
			ContentAreaAdapter contentAreaAdapter, FeeServiceUser orderFeeService) {
		super(context);
		this.loginedUser = loginedUser;
		this.handler = handler;
		this.msgLists = msgLists;
		this.contentAreaAdapter = contentAreaAdapter;
		this.orderFeeService=orderFeeService;
	}

	@Override
	public int getCount() {
		// Three rows, so setupViewItem is asked for positions 0, 1 and 2.
		return 3;
	}

	@Override
	public void setupViewItem(int pos, ViewItem viewItem) {
		final Button button = viewItem.getButton();
		TextView leftTextView = viewItem.getLeftTextView();
		final ImageView redPoint = viewItem.getRedPoint();
		TextView rightTextView = viewItem.getRightTextView();
		// Right text and red point are hidden first so every row starts from the same state before
		// its case sets the label and listener.
		rightTextView.setVisibility(View.GONE);
		redPoint.setVisibility(View.GONE);
		switch (pos) {
		case 0:
			leftTextView.setText("版本信息");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, EditionActivity.class);
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			leftTextView.setText("清理缓存");

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only the confirm button triggers the clear; the cancel button is given no
					// listener.
					AlertDialogUtils.displayAlert4Choice(
							context,
							"提示",
							"清空你手机上所有单人和群聊的聊天记录",
							"确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The progress dialog is shown on the calling thread before
									// the worker starts, and the worker's finally block is
									// responsible for dismissing it.
									final ProgressDialog progressDialog = ProgressDialogUtil
											.createAndShow(context, "正在删除请稍候...");
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												// Database work runs off the UI thread, removing
												// message lists first and then the details.
												MsgListModel
														.instance(context)
														.removeAllMsgListByAcccountId(
																loginedUser
																		.getAccountId());
												// Details are read before they are deleted because
												// their content values are needed afterwards to find
												// the image and voice files; swapping these two
												// calls would leave the files on disk.
												List<MsgDetail> msgDetails = MsgDetailModel
														.instance(context)
														.getMsgDetailsByAccountId(
																loginedUser
																		.getAccountId());
												MsgDetailModel
														.instance(context)
														.removeAllMsgDetailByAccountId(
																loginedUser
																		.getAccountId());
												// Image and voice messages keep their file's id in
												// content, and each kind is removed with the
												// matching file call.
												for (MsgDetail msgDetail : msgDetails) {
													if (MsgType.IMAGE
															.getValue() == msgDetail
															.getMsgType()) {
														FileUtils
																.deleteDrawable(msgDetail
																		.getContent());
													} else if (MsgType.VOICE
															.getValue() == msgDetail
															.getMsgType()) {
														FileUtils
																.deleteVoice(msgDetail
																		.getContent());
													}
												}
											} catch (Exception e) {
												// An exception at any step skips the steps after it
												// and is only logged; the finally block still runs.
												LogUtils.error(e);
											} finally {
												// The handler is passed for dismissal, and the list
												// reset is posted to it so the shared list and the
												// adapter are touched from the handler's thread, not
												// from this worker.
												ProgressDialogUtil.dismis(
														progressDialog, handler);
												handler.post(new Runnable() {
													@Override
													public void run() {
														// This runs even when deletion failed, so the
														// visible list is emptied whatever was actually
														// removed.
														msgLists.clear();
														contentAreaAdapter
																.notifyDataSetChanged(msgLists);
													}
												});
											}
										}
									}).start();
								}
							}, "取消", null);

				}
			});

			break;
		case 2:
			leftTextView.setText("意见反馈");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, FeedbackActivity.class);
					context.startActivity(intent);
				}
			});
			break;
		case 3:
			leftTextView.setText("在线支付");
			boolean isChecked=(Boolean) (PreferenceModel
					.instance(context).getSystemProperties("new_login_setting_news"
									+ loginedUser.getAccountId(), true, Types.BOOLEAN));
			if(isChecked){
				redPoint.setVisibility(View.VISIBLE);
			}else{
				redPoint.setVisibility(View.GONE);
			}
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PreferenceModel.instance(context).saveSystemProperties(
							"new_login_setting_news" + loginedUser.getAccountId(), false,
							Types.BOOLEAN);
					redPoint.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, PayActivity.class);
					context.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the stored fee-service record and redraws all rows through the base
	 * notifyDataSetChanged.
	 */
	public void notifyDataSetChanged(FeeServiceUser orderFeeService) {
		this.orderFeeService=orderFeeService;
		super.notifyDataSetChanged();
	}

}
