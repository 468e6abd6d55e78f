/*
 * Checks that the application opens its local database and that chat messages and conversation
 * entries stay apart per peer. Three text messages from two peers are written through
 * MsgDetailDaoAdapter, and a conversation row is added for each peer. One peer's row is then given
 * a later modify time. The reads check message order within each peer and the order of the
 * conversation list.
 */
package net.quatenex.szxy.zj.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zj.android.AppApplication;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
	/**
	 * These are fixed user ids: ME owns every conversation, and A and B are its two peers.
	 */
	private static final String ME = "e400374a3b4f4aeb03f1ab3de61d6b88";
	private static final String A = "779093811955239c0614dad3e052e053";
	private static final String B = "dd88db574fe40c09afb9601e37f83a93";

	@Test
	public void applicationOpensDatabaseAndKeepsConversationsApart() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
		MsgDetailDaoAdapter details = new MsgDetailDaoAdapter();
		// Times are offsets from now: a1, b1 and a2 sit at minus 3, 2 and 1 seconds, so a1 comes
		// before a2 in A's thread.
		long now = System.currentTimeMillis();
		details.addDetails(message("1", A, "a1", now - 3000), message("2", B, "b1", now - 2000),
				message("3", A, "a2", now - 1000));
		MsgListDaoAdapter lists = new MsgListDaoAdapter();
		lists.addMsgListIfNotExists(new MsgList(A, ToType.USER.getValue(), ME));
		lists.addMsgListIfNotExists(new MsgList(B, ToType.USER.getValue(), ME));
		// B's conversation gets a modify time one minute ahead, later than anything else, so it
		// must be listed first.
		lists.modifyModifyTime(B, ToType.USER.getValue(), ME, new Date(now + 60000));

		List<MsgDetail> withA = details.getMsgDetails(ME, ToType.USER.getValue(), A);
		assertEquals(2, withA.size());
		// Messages come back oldest first.
		assertEquals("a1", withA.get(0).getContent());
		assertEquals("a2", withA.get(1).getContent());
		assertEquals("b1", details.getMsgDetails(ME, ToType.USER.getValue(), B).get(0).getContent());
		List<MsgList> conversations = lists.getMsgLists(ME);
		assertEquals(2, conversations.size());
		assertEquals(B, conversations.get(0).getToId());
	}

	private MsgDetail message(String id, String from, String content, long time) {
		// The peer id is passed as both the third and the fifth argument; only the id, content and
		// time vary between calls.
		return new MsgDetail(id, ME, from, ToType.USER.getValue(), from, false, MsgType.TEXT.getValue(), content,
				new Date(time), false, true, null);
	}
}
