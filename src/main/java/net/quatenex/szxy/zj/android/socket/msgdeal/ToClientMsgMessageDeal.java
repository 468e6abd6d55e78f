/*
 * Handles a chat message pushed by the server. It saves the message, creates or updates the
 * conversation entry, fetches an unknown sender and stale group data, acknowledges receipt, then
 * broadcasts to the UI. It reads loginedUser and context from the ActionContext parameters, so the
 * dispatcher must set both. The acknowledgement is sent only after local storage, so an exception
 * earlier in the method leaves the message unacknowledged. Group refreshes block this handler on a
 * server round trip.
 */
package net.quatenex.szxy.zj.android.socket.msgdeal;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MsgGroup;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.model.user.UserModel;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.wx.action.Action;
import net.quatenex.weixinserver.wx.action.ActionContext;

/**
 * 收到聊天消息：保存消息和会话（本地没有的发送者、本地没有或成员有变的群从服务器取来），回复服务器已收到，并广播新消息
 */
public class ToClientMsgMessageDeal implements Action {

	@Override
	public void dealMessage(AbstractMessage message, ActionContext actionContext) {
		ToClientMsgMessage msg = (ToClientMsgMessage) message;
		LoginedUser loginedUser = (LoginedUser) actionContext.getParameter("loginedUser");
		Context context = (Context) actionContext.getParameter("context");

		String accountId = loginedUser.getAccountId();
		String msgId = msg.getMsgId();
		// 单聊的会话对象是发送者，群聊的是群
		String toId = ToType.GROUP.getValue() == msg.getToType() ? msg.getGroupId() : msg.getFromAccountId();

		// 图片和语音存为以消息id命名的文件，消息内容即消息id
		String content;
		// Media bytes are written to disk before the record is saved. A null body still stores the
		// message id as content but writes no file.
		if (MsgType.IMAGE.getValue() == msg.getMsgType()) {
			if (msg.getContent() != null) {
				FileUtils.saveDrawable(msgId, msg.getContent());
			}
			content = msgId;
		} else if (MsgType.VOICE.getValue() == msg.getMsgType()) {
			if (msg.getContent() != null) {
				FileUtils.saveVoice(msgId, msg.getContent());
			}
			content = msgId;
		} else {
			// Text bodies are decoded as UTF-8, and a missing body becomes the empty string.
			content = msg.getContent() == null ? "" : StringUtil.newString(msg.getContent(), "utf-8");
		}

		// Stamped with the local time of receipt, not a time from the server.
		MsgDetail msgDetail = new MsgDetail(msgId, accountId, msg.getFromAccountId(), msg.getToType(), toId, false,
				msg.getMsgType(), content, new Date(), false, true, "");
		new MsgDetailDaoAdapter().addDetails(msgDetail);

		MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
		// When the conversation already exists, only its modify time is set to now.
		if (!msgListDaoAdapter.addMsgListIfNotExists(new MsgList(toId, msg.getToType(), accountId))) {
			msgListDaoAdapter.modifyModifyTime(toId, msg.getToType(), accountId, new Date());
		}
		// Looks up the sender and stores a user record only when none is known locally.
		new UserModel(context).addNotExistUserByAccountIds(loginedUser, msg.getFromAccountId());
		if (ToType.GROUP.getValue() == msg.getToType()) {
			MsgGroup group = new MsgGroupDaoAdapter().getGroup(toId);
			// The group is fetched again when it is missing locally or its stored member hash
			// differs from the hash in the message. This picks up membership changes without
			// comparing member lists. getGroupMemberHash must not be null for group messages,
			// otherwise equals throws.
			if (group == null || !msg.getGroupMemberHash().equals(group.getMemberHash())) {
				addGroup(toId);
			}
		}

		// The acknowledgement reuses the incoming message id from the action context, so the
		// server can match this response to its push.
		MsgClient.getInstance().sendMessage(null, actionContext.getMessageId(),
				new ToClientMsgRespMessage(msg.getToType(), msgId));

		// Receivers get only the conversation id and the message id, and must load the details
		// from the database.
		Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
		intent.putExtra("toId", toId);
		intent.putExtra("id", msgId);
		context.sendBroadcast(intent);
	}

	/**
	 * 从服务器取来群名和成员，存入本地
	 */
	private void addGroup(String groupId) {
		try {
			// Blocks the handler thread until the group detail arrives or the wait limit passes. A
			// reply of any other type is ignored and nothing is saved.
			AbstractMessage resultMessage = MsgClient.getInstance().sendMessage2WaitResponse(null, new GroupDetailMessage(groupId), 6000);
			if (resultMessage instanceof GroupDetailRespMessage) {
				GroupDetailRespMessage detail = (GroupDetailRespMessage) resultMessage;
				new MsgGroupDaoAdapter().addOrModifyGroup(new MsgGroup(groupId, detail.getGroupName(), detail.getGroupMemberHash()));
				// Replaces the whole member set; the HashSet drops duplicate account ids.
				new MsgGroupMemberDaoAdapter().removeAndAddGroupMembers(groupId, new HashSet<String>(detail.getMemberAccountIds()));
			}
		} catch (TimeoutException e) {
			// A timeout is only logged, so the local group stays as it was until a later message
			// triggers another fetch.
			LogUtils.error(e);
		}
	}
}
