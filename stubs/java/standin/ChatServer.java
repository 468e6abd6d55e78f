/*
 * The chat-server stand-in. The chat server the app's MsgClient reaches at weixinServerUrl can't be had: this runs the
 * project's own WpcfServer (heartbeat and sessions are its own) with a handler doing the server's part of the chat
 * protocol: token login against the sessions the school-backend stand-in issued, a client's chat message (joined from
 * its parts) routed to each receiver (split again when big, kept until a receiver is ready), groups and their details, chat images by
 * message id, and notification pushes. 127.0.0.1 only.
 */
package standin;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNotifyMsgMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.session.IoSession;

import com.selmelia.base.wpcf.WpcfServer;
import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

public class ChatServer implements WpcfServerHandler {
	private static final String BLANK_ID = StringUtils.repeat("0", 32);
	private final SchoolServer school;
	private WpcfServer server;
	private final Map<String, String> logins = new ConcurrentHashMap<String, String>(); // wpcf user name -> accountId
	private final Map<String, List<AbstractMessage>> waiting = new HashMap<String, List<AbstractMessage>>();
	private final Map<String, SplitedMessage[]> parts = new HashMap<String, SplitedMessage[]>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	private final Map<String, String> groupNames = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	private ChatServer(SchoolServer school) {
		this.school = school;
	}

	public static ChatServer start(int port, SchoolServer school) throws Exception {
		ChatServer c = new ChatServer(school);
		c.server = new WpcfServer("127.0.0.1", port, c, 4);
		// WpcfServer binds in its own thread
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return c;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	public void stop() {
		server.close();
	}

	/** Pushes a notification (0x1300) to the account. */
	public void pushNotice(String accountId, String content) {
		push(accountId, new ToClientNotifyMsgMessage(content));
	}

	public boolean isOnline(String accountId) {
		return logins.containsValue(accountId);
	}

	public synchronized List<String> groupMembers(String groupId) {
		return groups.containsKey(groupId) ? new ArrayList<String>(groups.get(groupId)) : Collections.<String> emptyList();
	}

	// the ext field is sender|clientType|comVersion; the token is the sessionId the school backend issued at login
	public boolean verifyToken(String userName, String token, byte[] extendedInformation) {
		String accountId = new String(extendedInformation).split("\\|")[0];
		if (!school.hasSession(token, accountId)) {
			return false;
		}
		logins.put(userName, accountId);
		return true;
	}

	public String getUserPassword(String userName, byte[] extendedInformation) {
		return null;
	}

	public void onUserSessionClosed(String userName) {
		logins.remove(userName);
	}

	// WPCFPServerSessionHandler passes the user name, then the sequence (the interface names them the other way round)
	public void receivedMessage(IoSession session, String userName, String sequence, int command, byte[] body, byte appVersion) {
		AbstractMessage m = AbstractMessage.fromBytes(command, body, appVersion);
		if (m instanceof SplitedMessage) {
			m = join(userName + sequence, (SplitedMessage) m);
		}
		String from = logins.get(userName);
		if (m instanceof FromClientMsgMessage) {
			route(from, (FromClientMsgMessage) m);
			send(userName, sequence, new FromClientMsgRespMessage());
		} else if (m instanceof GroupCreateMessage) {
			send(userName, sequence, group((GroupCreateMessage) m));
		} else if (m instanceof GroupDetailMessage) {
			String groupId = ((GroupDetailMessage) m).getGroupId();
			List<String> members = groupMembers(groupId);
			if (!members.isEmpty()) {
				send(userName, sequence, new GroupDetailRespMessage(groupId, groupNames.get(groupId), hash(members), members));
			}
		} else if (m instanceof ImageMessage) {
			String msgId = ((ImageMessage) m).getMsgId();
			if (images.containsKey(msgId)) {
				send(userName, sequence, new ImageRespMessage(msgId, images.get(msgId)));
			}
		} else if (m instanceof ReadyMessage) {
			List<AbstractMessage> list;
			synchronized (waiting) {
				list = waiting.remove(from);
			}
			for (AbstractMessage w : list == null ? new ArrayList<AbstractMessage>() : list) {
				push(from, w);
			}
		}
	}

	// receipts (ToClientMsgRespMessage) need nothing more
	public void messageResponsed(String userName, String sequence, int command, byte[] body, byte appVersion) {
	}

	private synchronized AbstractMessage join(String key, SplitedMessage part) {
		SplitedMessage[] all = parts.get(key);
		if (all == null) {
			all = new SplitedMessage[part.getSplitedNum()];
			parts.put(key, all);
		}
		all[part.getSequence()] = part;
		ByteBuffer whole = ByteBuffer.allocate(part.getOriginalLength());
		for (SplitedMessage p : all) {
			if (p == null) {
				return null;
			}
			whole.put(p.getBody());
		}
		parts.remove(key);
		byte[] bytes = whole.array();
		return SecurityUtils.encodeByMD5(bytes).equals(part.getMd5()) ? AbstractMessage.fromBytes(part.getOriginalCommand(), bytes,
				part.getMsgVersion()) : null;
	}

	private void route(String from, FromClientMsgMessage m) {
		boolean group = m.getToType() == ToType.GROUP;
		List<String> to = group ? groupMembers(m.getToId()) : Arrays.asList(m.getToId());
		String msgId = UUIDUtils.createId();
		if (m.getMsgType() == MsgType.IMAGE) {
			images.put(msgId, m.getContent());
		}
		for (String accountId : to) {
			if (!accountId.equals(from)) {
				push(accountId, new ToClientMsgMessage(accountId, from, m.getToType().getValue(), group ? m.getToId() : BLANK_ID,
						group ? hash(to) : null, m.getMsgType().getValue(), m.getContent(), m.getFileFormat(), new Date(), msgId));
			}
		}
	}

	private synchronized GroupCreateRespMessage group(GroupCreateMessage g) {
		String groupId = g.isNew() ? UUIDUtils.createId() : g.getGroupId();
		List<String> members = g.isNew() ? new ArrayList<String>() : groups.get(groupId);
		if (members == null) {
			return new GroupCreateRespMessage(false, null, null);
		}
		for (String accountId : g.getMemberAccountIds()) {
			if (!members.contains(accountId)) {
				members.add(accountId);
			}
		}
		groups.put(groupId, members);
		if (g.isNew()) {
			groupNames.put(groupId, g.getGroupName());
		}
		return new GroupCreateRespMessage(true, groupId, hash(members));
	}

	private static String hash(List<String> members) {
		List<String> sorted = new ArrayList<String>(members);
		Collections.sort(sorted);
		return SecurityUtils.encodeByMD5(StringUtils.join(sorted, ",").getBytes());
	}

	// to every session of the account, or kept until the account says it is ready
	private void push(String accountId, AbstractMessage m) {
		boolean sent = false;
		for (Map.Entry<String, String> e : logins.entrySet()) {
			if (e.getValue().equals(accountId)) {
				send(e.getKey(), UUIDUtils.createId(), m);
				sent = true;
			}
		}
		if (!sent) {
			synchronized (waiting) {
				if (!waiting.containsKey(accountId)) {
					waiting.put(accountId, new ArrayList<AbstractMessage>());
				}
				waiting.get(accountId).add(m);
			}
		}
	}

	// big messages go as SplitedMessage parts, all under the one sequence
	private void send(String userName, String sequence, AbstractMessage m) {
		for (AbstractMessage p : AbstractMessage.splitBigMessage(m)) {
			server.sendMessage(userName, sequence, p.getCommand(), p.getBytes(), p.getMsgVersion());
		}
	}
}
