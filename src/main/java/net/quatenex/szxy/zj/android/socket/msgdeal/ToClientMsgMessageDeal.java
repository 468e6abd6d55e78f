package net.quatenex.szxy.zj.android.socket.msgdeal;

import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;
import net.quatenex.weixinserver.wx.action.Action;
import net.quatenex.weixinserver.wx.action.ActionContext;

/**
 * 收到聊天消息：保存消息和会话（及未知的单聊对象），回复服务器已收到，并广播新消息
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
			content = msg.getContent() == null ? "" : StringUtil.newString(msg.getContent(), "utf-8");
		}

		MsgDetail msgDetail = new MsgDetail(msgId, accountId, msg.getFromAccountId(), msg.getToType(), toId, false,
				msg.getMsgType(), content, new Date(), false, true, "");
		new MsgDetailDaoAdapter().addDetails(msgDetail);

		MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
		if (!msgListDaoAdapter.addMsgListIfNotExists(new MsgList(toId, msg.getToType(), accountId))) {
			msgListDaoAdapter.modifyModifyTime(toId, msg.getToType(), accountId, new Date());
		}

		// 会话列表要显示单聊对象的姓名和头像，本地没有该用户时先查询保存
		EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
		if (ToType.USER.getValue() == msg.getToType() && etohUserDaoAdapter.getEtohUsers(toId).isEmpty()) {
			List<EtohUser> users = SzxyHttpUtils.queryAccounts(loginedUser, toId);
			if (users != null) {
				etohUserDaoAdapter.addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
			}
		}

		MsgClient.getInstance().sendMessage(null, actionContext.getMessageId(),
				new ToClientMsgRespMessage(msg.getToType(), msgId));

		Intent intent = new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE);
		intent.putExtra("toId", toId);
		intent.putExtra("id", msgId);
		context.sendBroadcast(intent);
	}
}
