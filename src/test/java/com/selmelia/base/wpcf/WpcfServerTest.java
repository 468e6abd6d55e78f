package com.selmelia.base.wpcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.SplitedMessage;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class WpcfServerTest {

	static final String HOST = "127.0.0.1";

	/**
	 * 密码为"pw-"加用户名，token为"tk-"加用户名；命令300把发送者名转给消息体所写的用户(命令301)，并按原序列号应答发送者
	 */
	static class ServerHandler implements WpcfServerHandler {
		/**
		 * Set by startServer; receivedMessage sends through it, so a handler must be started
		 * through startServer before any client sends command 300.
		 */
		WpcfServer server;
		/**
		 * Synchronized because the server's threads add names while the test thread reads the
		 * list; repeated entries stay, so tests can count how many times a user was asked for.
		 */
		final List<String> passwordAsked = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Each entry is {from, messageId, command, body, appVersion, session}; tests read the
		 * messageId at [1], the command at [2], the body at [3], the version at [4] and the
		 * session at [5].
		 */
		final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

		public void receivedMessage(IoSession session, String from, String messageId, int command, byte[] body, byte appVersion) {
			if (command == 300) {
				// Example: ann sends command 300 with body "bob". bob gets command 301 with body
				// "ann" under a fresh id, then ann gets her own messageId back with command 300 |
				// 0x80000000 and an empty body.
				server.sendMessage(new String(body), UUIDUtils.createId(), 301, from.getBytes());
				server.sendMessage(from, messageId, 300 | 0x80000000, new byte[0]);
			} else {
				// Command 300 is answered above and never queued, so tests that poll received use
				// other commands.
				received.add(new Object[] { from, messageId, command, body, appVersion, session });
			}
		}

		public void messageResponsed(String from, String messageId, int command, byte[] body, byte appVersion) {
		}

		public boolean verifyToken(String userName, String token, byte[] extendedInformation) {
			return ("tk-" + userName).equals(token);
		}

		public String getUserPassword(String userName, byte[] extendedInformation) {
			passwordAsked.add(userName);
			return "pw-" + userName;
		}

		public void onUserSessionClosed(String userName) {
		}
	}

	static class ClientHandler implements WpcfClientHandler {
		/**
		 * Entries are {from, messageId, command, body}. Pushed messages and replies to this
		 * client's own sends arrive through separate callbacks, so they go into separate queues.
		 */
		final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		final BlockingQueue<Object[]> responsed = new LinkedBlockingQueue<Object[]>();

		public void receivedMessage(IoSession session, String from, String messageId, int command, byte[] body, byte appVersion) {
			received.add(new Object[] { from, messageId, command, body });
		}

		public void messageResponsed(String from, String messageId, int command, byte[] body, byte appVersion) {
			responsed.add(new Object[] { from, messageId, command, body });
		}

		public void kickedOutByServer() {
		}
	}

	private final List<WpcfServer> servers = new ArrayList<WpcfServer>();
	private final List<WpcfClient> clients = new ArrayList<WpcfClient>();

	static void flushRedis() {
		// Opens a new connection on each call. flushDB clears only the connection's selected
		// database, which is the default one here.
		Jedis jedis = new Jedis(HOST, 6391);
		jedis.flushDB();
		jedis.disconnect();
	}

	/**
	 * 服务在自己的线程里绑定端口，等到能连上为止
	 */
	static WpcfServer startServer(int port, ServerHandler handler, int heartBeatIntervalSeconds) throws Exception {
		// The loop tries a throwaway connection up to 100 times, 50 ms apart (about 5 s). If the
		// port never accepts, the server is still returned without failing, and the first client
		// login is what fails.
		handler.server = new WpcfServer(HOST, port, handler, 4, heartBeatIntervalSeconds, false);
		for (int i = 0; i < 100; i++) {
			try {
				new Socket(HOST, port).close();
				break;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		return handler.server;
	}

	@Before
	public void setUp() {
		// Flushing before each test stops keys left by an earlier test or run from affecting
		// logins.
		flushRedis();
	}

	@After
	public void tearDown() {
		// Clients are destroyed before the servers close.
		for (WpcfClient client : clients) {
			client.destroy();
		}
		for (WpcfServer server : servers) {
			server.close();
		}
		flushRedis();
	}

	private WpcfServer server(int port, ServerHandler handler, int heartBeatIntervalSeconds) throws Exception {
		WpcfServer server = startServer(port, handler, heartBeatIntervalSeconds);
		servers.add(server);
		return server;
	}

	private WpcfClient client(int port, String user, String password, WpcfClientHandler handler, int heartBeatIntervalSeconds) {
		// A null entry server makes the client connect straight to the given host and port.
		WpcfClient client = new WpcfClient("wpcf", HOST, port, user, password, handler, 2, heartBeatIntervalSeconds, null);
		clients.add(client);
		return client;
	}

	@Test
	public void passwordAndTokenLoginSucceedAndWrongPasswordIsNotRetried() throws Exception {
		ServerHandler handler = new ServerHandler();
		server(17101, handler, 30);
		// start is taken before the first login so that the later sleep ends at a fixed 5.5 s from
		// here.
		long start = System.currentTimeMillis();
		WpcfClient eve = client(17101, "eve", "wrong", new ClientHandler(), 30);
		assertFalse(eve.connect());
		// A rejected password leaves connect false and a login status of 1.
		assertEquals(1, eve.getLoginStatus());

		WpcfClient ann = client(17101, "ann", "pw-ann", new ClientHandler(), 30);
		assertTrue(ann.connect());
		// 网络断开后恢复，重连同样在5秒后发起
		ann.setSystemNetworkStatus(false);
		assertFalse(ann.isLogined());
		ann.setSystemNetworkStatus(true);
		WpcfClient bob = client(17101, "bob", "", new ClientHandler(), 30);
		// bob logs in with an empty password and the token "tk-" + name, which verifyToken
		// accepts; his password is never asked for.
		bob.setToken("tk-bob");
		assertTrue(bob.connect());

		// 断开后的重连在5秒后发起
		Thread.sleep(5500 - (System.currentTimeMillis() - start));
		// A single password request for eve shows the rejected login was not tried again after the
		// reconnect delay.
		assertEquals(1, Collections.frequency(handler.passwordAsked, "eve"));
		assertFalse(eve.isLogined());
		assertFalse(handler.passwordAsked.contains("bob"));
		// ann then has up to 60 × 50 ms = 3 s more to finish her reconnect.
		for (int i = 0; i < 60 && !ann.isLogined(); i++) {
			Thread.sleep(50);
		}
		assertTrue(ann.isLogined());
	}

	@Test
	public void messageReachesOtherUserAndResponseMatchesSequence() throws Exception {
		server(17102, new ServerHandler(), 30);
		ClientHandler ann = new ClientHandler();
		ClientHandler bob = new ClientHandler();
		WpcfClient annClient = client(17102, "ann", "pw-ann", ann, 30);
		assertTrue(annClient.connect());
		assertTrue(client(17102, "bob", "pw-bob", bob, 30).connect());

		String sequence = UUIDUtils.createId();
		WriteFuture future = annClient.sendMessage(sequence, 300, "bob".getBytes(), null);
		// await(5000) only waits for the write; isWritten confirms the message left the client
		// before the queues are polled.
		assertTrue(future.await(5000) && future.isWritten());

		Object[] response = ann.responsed.poll(5, TimeUnit.SECONDS);
		// The reply is matched by the sequence ann chose, and its command is the request's command
		// with the top bit set.
		assertEquals(sequence, response[1]);
		assertEquals(300 | 0x80000000, response[2]);
		Object[] pushed = bob.received.poll(5, TimeUnit.SECONDS);
		assertEquals(301, pushed[2]);
		assertEquals("ann", new String((byte[]) pushed[3]));
	}

	@Test
	public void multiClientSendsThroughEachNamedClient() throws Exception {
		ServerHandler handler = new ServerHandler();
		server(17103, handler, 30);
		// The callbacks are empty because only what the server receives is checked.
		WpcfMultiClient multi = new WpcfMultiClient(new WpcfMultiClientHandler() {
			public void receivedMessage(IoSession session, String from, String messageId, int command, byte[] body, byte appVersion) {
			}

			public void messageResponsed(String from, String messageId, int command, byte[] body, byte appVersion) {
			}
		});
		multi.addClient("one", HOST, 17103, "ann", "pw-ann", 2);
		multi.addClient("two", HOST, 17103, "bob", "pw-bob", 2);
		String first = UUIDUtils.createId();
		String second = UUIDUtils.createId();
		// Each named client sends under its own login, so the server sees ann for "one" and bob
		// for "two".
		multi.sendMessage("one", first, 400, new byte[] { 1 });
		multi.sendMessage("two", second, 400, new byte[] { 2 });

		HashSet<String> got = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			Object[] m = handler.received.poll(5, TimeUnit.SECONDS);
			got.add(m[0] + "|" + m[1]);
		}
		multi.closeAll();
		// The two connections can deliver in either order, so the pairs "from|messageId" are
		// compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("ann|" + first, "bob|" + second)), got);
	}

	@Test
	public void bigMessageGoesAsSplitedPartsAndIsPutTogether() throws Exception {
		ServerHandler handler = new ServerHandler();
		server(17104, handler, 30);
		WpcfClient ann = client(17104, "ann", "pw-ann", new ClientHandler(), 30);
		assertTrue(ann.connect());

		// 25000 random bytes make a body big enough for splitBigMessage to return 3 parts.
		byte[] image = new byte[25000];
		new Random().nextBytes(image);
		FromClientMsgMessage original = new FromClientMsgMessage(UUIDUtils.createId(), ToType.USER, UUIDUtils.createId(), MsgType.IMAGE, image, "jpg");
		AbstractMessage[] parts = AbstractMessage.splitBigMessage(original);
		assertEquals(3, parts.length);
		String sequence = UUIDUtils.createId();
		for (AbstractMessage part : parts) {
			// Every part goes out under the same sequence, with its own command, body and version,
			// and each write is awaited before the next.
			ann.sendMessage(sequence, part.getCommand(), part.getBytes(), null, part.getMsgVersion()).await();
		}

		SplitedMessage[] received = new SplitedMessage[3];
		for (int i = 0; i < 3; i++) {
			Object[] m = handler.received.poll(5, TimeUnit.SECONDS);
			assertEquals(sequence, m[1]);
			SplitedMessage part = (SplitedMessage) AbstractMessage.fromBytes((Integer) m[2], (byte[]) m[3], (Byte) m[4]);
			// Parts are placed by their own sequence index, so the order they arrive in does not
			// matter; the index must be 0, 1 or 2.
			received[part.getSequence()] = part;
		}
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		for (SplitedMessage part : received) {
			whole.write(part.getBody());
		}
		// The joined bodies must have the original length and the MD5 carried in part 0;
		// rebuilding them with part 0's original command and version must then give a
		// FromClientMsgMessage with exactly the original bytes.
		assertEquals(received[0].getOriginalLength(), whole.size());
		assertEquals(received[0].getMd5(), SecurityUtils.encodeByMD5(whole.toByteArray()));
		AbstractMessage rebuilt = AbstractMessage.fromBytes(received[0].getOriginalCommand(), whole.toByteArray(), received[0].getMsgVersion());
		assertTrue(rebuilt instanceof FromClientMsgMessage);
		assertArrayEquals(original.getBytes(), rebuilt.getBytes());
	}

	@Test
	public void heartbeatsKeepIdleSessionOpen() throws Exception {
		ServerHandler handler = new ServerHandler();
		// A 1 s heartbeat interval on both server and client keeps the idle wait short.
		server(17105, handler, 1);
		WpcfClient ann = client(17105, "ann", "pw-ann", new ClientHandler(), 1);
		assertTrue(ann.connect());
		// One message is sent only to capture the server-side session from position [5] of the
		// queued entry.
		ann.sendMessage(UUIDUtils.createId(), 400, new byte[0], null);
		IoSession session = (IoSession) handler.received.poll(5, TimeUnit.SECONDS)[5];
		long readBytes = session.getReadBytes();

		// 3.5 s of idleness spans more than three heartbeat intervals: the session must still be
		// open and the login kept, and bytes read must have grown, which shows heartbeats arrived
		// even though nothing else was sent.
		Thread.sleep(3500);
		assertTrue(session.isConnected());
		assertTrue(ann.isLogined());
		assertTrue(session.getReadBytes() > readBytes);
	}
}
