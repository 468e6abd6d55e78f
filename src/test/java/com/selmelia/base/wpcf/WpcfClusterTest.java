package com.selmelia.base.wpcf;

import static com.selmelia.base.wpcf.WpcfServerTest.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.WpcfServerTest.ClientHandler;
import com.selmelia.base.wpcf.WpcfServerTest.ServerHandler;
import com.selmelia.base.wpcf.distributed.DistributedUtil;
import com.selmelia.base.wpcf.entry.EntryClient;
import com.selmelia.base.wpcf.entry.EntryServer;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * 两个节点(b先启动，a启动时即连上b)加一个入口服务器，共用127.0.0.1:6391的Redis
 */
public class WpcfClusterTest {

	static final int ENTRY = 17210, A = 17211, B = 17212;
	/**
	 * These are the field names the nodes use in the Redis hashes wpcfServers and wpcfUserCount,
	 * which the waits below poll.
	 */
	static final String NAME_A = "$$$server-127.0.0.1:" + A, NAME_B = "$$$server-127.0.0.1:" + B;

	static ServerHandler aHandler = new ServerHandler(), bHandler = new ServerHandler();
	static WpcfServer a, b;
	static ClientHandler bob = new ClientHandler();
	static final List<WpcfClient> clients = new ArrayList<WpcfClient>();
	static Jedis jedis;

	/**
	 * Polls up to 80 times, 100 ms apart (about 8 s). A null value only requires the field to
	 * exist; otherwise hget must equal value exactly. On timeout it returns false instead of
	 * failing, so callers assert on the result.
	 */
	static boolean waitUntil(String key, String field, String value) throws InterruptedException {
		for (int i = 0; i < 80; i++) {
			if (value == null ? jedis.hexists(key, field) : value.equals(jedis.hget(key, field))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	static WpcfClient login(int port, String user, ClientHandler handler, String entryServer) throws Exception {
		// The password "pw-" + user is the one ServerHandler returns, so every login made here is
		// meant to succeed; the client is recorded before connect so stopCluster destroys it even
		// if the assertion fails.
		WpcfClient client = new WpcfClient("wpcf", HOST, port, user, "pw-" + user, handler, 2, 30, entryServer);
		clients.add(client);
		assertTrue(client.connect());
		return client;
	}

	@BeforeClass
	public static void startCluster() throws Exception {
		WpcfServerTest.flushRedis();
		jedis = new Jedis(HOST, 6391);
		b = WpcfServerTest.startServer(B, bHandler, 30);
		// A is started only after B's entry appears in wpcfServers, which keeps the start order
		// the cluster setup needs.
		assertTrue(waitUntil("wpcfServers", NAME_B, null));
		a = WpcfServerTest.startServer(A, aHandler, 30);
		new EntryServer().init(ENTRY);
		login(B, "bob", bob, null);
		// 节点每5秒上报一次用户数
		assertTrue(waitUntil("wpcfUserCount", NAME_B, "1"));
		// A has no users and reports "0"; once both counts are in Redis, the entry server can
		// compare 0 with 1.
		assertTrue(waitUntil("wpcfUserCount", NAME_A, "0"));
	}

	@AfterClass
	public static void stopCluster() {
		for (WpcfClient client : clients) {
			client.destroy();
		}
		a.close();
		b.close();
		// Flushing after both nodes are closed removes the keys they registered, so the next test
		// class starts from an empty Redis.
		WpcfServerTest.flushRedis();
		jedis.disconnect();
	}

	@Test
	public void entryServerPointsToNodeWithFewerUsers() throws Exception {
		// A has 0 users and B has bob, so the entry server must answer with A's address. carl's
		// login goes through the entry server even though port 1 is passed, and A's handler being
		// asked for carl's password shows where the login landed.
		assertEquals(HOST + ":" + A, new EntryClient().getEntryServerAddr(HOST, ENTRY, "carl"));
		login(1, "carl", new ClientHandler(), HOST + ":" + ENTRY);
		assertTrue(aHandler.passwordAsked.contains("carl"));
	}

	@Test
	public void messageForUserOnOtherNodeIsForwarded() throws Exception {
		String sequence = UUIDUtils.createId();
		// Sending from A to bob, who is connected to B, returns null here. The message must then
		// reach bob with its sequence, command 500 and body unchanged within 6 s.
		assertNull(a.sendMessage("bob", sequence, 500, "hi".getBytes()));
		Object[] got = bob.received.poll(6, TimeUnit.SECONDS);
		assertEquals(sequence, got[1]);
		assertEquals(500, got[2]);
		assertEquals("hi", new String((byte[]) got[3]));
	}

	@Test
	public void distMapKeyRemovedElsewhereIsRemovedAtOwner() throws Exception {
		b.getDistMap("rooms").put("r1", "x");
		// The Redis hash distMap-rooms records, for each key, the name of the node that put it.
		assertEquals(NAME_B, jedis.hget("distMap-rooms", "r1"));
		// Removing on A returns null rather than "x". B's removal is expected to follow
		// asynchronously, so it is polled for up to 6 s before both B's map and the Redis field
		// are checked.
		assertNull(a.getDistMap("rooms").remove("r1"));
		for (int i = 0; i < 60 && b.getDistMap("rooms").containsKey("r1"); i++) {
			Thread.sleep(100);
		}
		assertFalse(b.getDistMap("rooms").containsKey("r1"));
		assertFalse(jedis.hexists("distMap-rooms", "r1"));
	}

	@Test
	public void distributedUtilReportsRegisteredUsers() throws Exception {
		// Whether carl has logged in depends on test order, so the expected count is
		// clients.size(), polled for up to 8 s while the nodes report.
		for (int i = 0; i < 80 && DistributedUtil.getInstance().getDistUserCount() != clients.size(); i++) {
			Thread.sleep(100);
		}
		assertEquals(clients.size(), DistributedUtil.getInstance().getDistUserCount());
		assertTrue(DistributedUtil.getInstance().isUserOnline("bob"));
		assertFalse(DistributedUtil.getInstance().isUserOnline("nobody"));
	}
}
