/*
 * Runs end-to-end chat scenarios: text, images, voice, groups and their members, notifications,
 * contacts and reconnection when the network returns. Each test gets a fresh chat server on port
 * 18081, linked to the shared server. The app's side is the MsgClient singleton, which startFrame
 * waits to see logged in. Where a second account is needed it is a Peer, whose handler queues
 * every complete incoming message for the test to poll with a ten-second limit. Teardown closes
 * MsgClient, destroys any peer client and stops the server, so the next test can bind the same
 * port again.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import standin.ChatServer;

/**
 * The chat jobs. The app runs one account through its MsgClient (a singleton), set going by FrameActivity as after a
 * login; the other account is a Peer: a plain WpcfClient logged in to the chat-server stand-in with its own login token.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestSupport {
	/**
	 * The chat server is started in startChat and stopped in stopChat. Tests also ask it who is
	 * online and who is in a group, and use it to push notices.
	 */
	private ChatServer chat;
	/**
	 * Only tests that need a second account set this; it stays null otherwise, which stopChat
	 * checks before destroying the client.
	 */
	private Peer peer;

	@Before
	public void startChat() throws Exception {
		chat = ChatServer.start(18081, server);
	}

	@After
	public void stopChat() {
		// MsgClient is a singleton, so unless it is closed here its connection would carry over
		// into the next test.
		MsgClient.getInstance().close();
		if (peer != null) {
			peer.client.destroy();
		}
		chat.stop();
	}

	@Test
	public void textReachesTheOtherAccountBothWays() throws Exception {
		peer = new Peer(login("zhangwei", "zw123456"));
		final LoginedUser me = login("wangfang", "wf123456");
		// startFrame returns only once MsgClient has logged in, so the peer's message is sent to
		// an online account.
		FrameActivity frame = startFrame();
		peer.send(new FromClientMsgMessage(peer.user.getAccountId(), ToType.USER, me.getAccountId(), MsgType.TEXT,
				"王老师好".getBytes("UTF-8"), ""));
		final ListView contentArea = (ListView) frame.findViewById(R.id.contentArea);
		// The conversation row appears asynchronously once the message arrives. row matches the
		// sender's displayed name in t1 and returns null until then.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(contentArea.getAdapter(), "张伟") != null;
			}
		});
		View row = row(contentArea.getAdapter(), "张伟");
		assertEquals("王老师好", ((TextView) row.findViewById(R.id.t2)).getText().toString());
		row.findViewById(R.id.itemLayout).performClick();
		// The intent the row click started is read from the application's shadow, and the chat
		// built from it must already show the first message.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		final ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		final ListView messages = (ListView) chatActivity.findViewById(R.id.listView);
		assertEquals("王老师好", text(messages.getAdapter(), 0));

		peer.send(new FromClientMsgMessage(peer.user.getAccountId(), ToType.USER, me.getAccountId(), MsgType.TEXT,
				"收到作业了".getBytes("UTF-8"), ""));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 2;
			}
		});
		assertEquals("收到作业了", text(messages.getAdapter(), 1));

		// the message rows hold views named content too
		((EditText) ((View) chatActivity.findViewById(R.id.sendBtn).getParent()).findViewById(R.id.content)).setText("好的");
		chatActivity.findViewById(R.id.sendBtn).performClick();
		// next returns null after ten seconds without a message, so a message that never arrives
		// fails here with a NullPointerException.
		ToClientMsgMessage got = peer.next();
		assertEquals(me.getAccountId(), got.getFromAccountId());
		assertEquals("好的", new String(got.getContent(), "UTF-8"));
		final MsgDetailDaoAdapter details = new MsgDetailDaoAdapter();
		// The test waits until the stored history holds this outgoing text flagged as sent, not
		// merely written.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (MsgDetail d : details.getMsgDetails(me.getAccountId(), ToType.USER.getValue(), peer.user.getAccountId())) {
					if (d.isOut() && d.isSent() && "好的".equals(d.getContent())) {
						return true;
					}
				}
				return false;
			}
		});

		// two messages received within one second keep their order, in the chat and in the row
		long second = (System.currentTimeMillis() / 1000 + 1) * 1000;
		// second is rounded up to the start of the next whole second. For example, 12345678 ms
		// gives (12345+1)*1000 = 12346000, so the two details get 12346000 and 12346001, both
		// inside one second.
		for (String text : new String[] { "孩子今天发烧，请假一天", "谢谢王老师" }) {
			// The details are written straight into the local history without going through the
			// server, so only the broadcast below tells the screens about them.
			details.addDetails(new MsgDetail(UUIDUtils.createId(), me.getAccountId(), peer.user.getAccountId(), ToType.USER.getValue(),
					peer.user.getAccountId(), false, MsgType.TEXT.getValue(), text, new Date(second++), false, true, ""));
		}
		// The broadcast makes the open screens reload. Idling the main looper runs the receiver
		// before the row is checked, so the row must now show the later message.
		app.sendBroadcast(new Intent(Constants.ACTION_NEW_WEIXIN_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("谢谢王老师", ((TextView) row(contentArea.getAdapter(), "张伟").findViewById(R.id.t2)).getText().toString());
		// A fresh ChatActivity built from the same intent reads the history again, and its last
		// row must be the later of the two messages.
		Adapter again = ((ListView) Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.listView)).getAdapter();
		assertEquals("谢谢王老师", text(again, again.getCount() - 1));
	}

	@Test
	public void notificationPushOpensTheApp() throws Exception {
		LoginedUser me = login("zhangwei", "zw123456");
		FrameActivity frame = startFrame();
		// The notice is pushed to this account over the chat connection; exactly one notification
		// must appear.
		chat.pushNotice(me.getAccountId(), "明天下午家长会");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("校讯通", shadowOf(n).getContentTitle().toString());
		assertEquals("明天下午家长会", shadowOf(n).getContentText().toString());
		// Sending the notification's content intent must start FrameActivity.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), opened.getComponent().getClassName());

		// the frame the notification opened is left again: the chat goes on
		Robolectric.buildActivity(FrameActivity.class, opened).setup().pause().stop().destroy();
		// The frame opened by the notification has just been run through its whole lifecycle. A
		// second notice must still arrive and replace the text of the single notification at index
		// 0, so destroying that frame does not end the chat.
		chat.pushNotice(me.getAccountId(), "家长会改到周五");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "家长会改到周五".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
			}
		});
		// switching account ends this account's chat and starts the other's
		frame.findViewById(R.id.changeAccountBtn).performClick();
		// A ProgressDialog is also an AlertDialog, so it is excluded to wait for the account
		// chooser itself.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		// Item 0 picks the other account. The login screen started for it is built, then the frame
		// that login starts is built in turn, which brings up the new account's chat.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Robolectric.buildActivity(FrameActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		final String old = me.getAccountId();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The fixed account id is the account switched to; it must be online and the
				// previous one offline.
				return chat.isOnline("43e9d71e31787cf8459f55ec45caccd6") && !chat.isOnline(old);
			}
		});
	}

	@Test
	public void addressBookLoadsSearchesAndStartsChatsAndGroups() throws Exception {
		// A null frame opens the address book directly, as for accounts without the contacts tab.
		// The first account must list exactly two contacts in this order; the second must list at
		// least those two.
		login("zhangxiaoming", "zw123456");
		assertEquals(Arrays.asList("王芳", "李强"), names(openAddressBook(null)));
		// The logged-in user is cleared before the next login, so the accounts do not overlap.
		BaseActivity.setLoginedUser(null);
		login("zhangwei", "zw123456");
		assertTrue(names(openAddressBook(null)).containsAll(Arrays.asList("王芳", "李强")));
		BaseActivity.setLoginedUser(null);
		LoginedUser me = login("wangfang", "wf123456");
		AddressBookActivity book = openAddressBook(startFrame());

		// Confirming with nothing chosen only shows a toast and starts nothing.
		book.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择要发起聊天的用户", ShadowToast.getTextOfLatestToast());
		TextView keyWord = (TextView) book.findViewById(R.id.keyWord);
		// Setting the keyword filters the list straight away. Clearing it restores every row, so
		// names(book) again gives the index to build a row from.
		keyWord.setText("刘");
		assertEquals(Arrays.asList("刘洋"), names(book));
		keyWord.setText("");
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		View zhangwei = list.getAdapter().getView(names(book).indexOf("张伟"), null, list);
		// The phone is shown with its first three and last three digits and the middle replaced by
		// stars.
		assertEquals("139*****001", ((TextView) zhangwei.findViewById(R.id.phoneText)).getText().toString());
		// With one contact chosen, confirming opens a single chat of type USER with that contact's
		// account id.
		choose(book, "张伟");
		Intent single = confirm(book);
		assertEquals(ChatActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(ToType.USER.getValue(), single.getIntExtra("toType", 0));
		assertEquals("dd88db574fe40c09afb9601e37f83a93", single.getStringExtra("toId"));

		// The first choice stays ticked, so this makes two. Confirming then creates a group on the
		// server with three members: the user and both contacts.
		choose(book, "刘洋");
		Intent group = confirm(book);
		assertEquals(ToType.GROUP.getValue(), group.getIntExtra("toType", 0));
		List<String> members = chat.groupMembers(group.getStringExtra("toId"));
		assertEquals(3, members.size());
		assertTrue(members.containsAll(Arrays.asList(me.getAccountId(), "dd88db574fe40c09afb9601e37f83a93",
				"f6e2c4090bbc1da123c7f0c2b34eb372")));
	}

	@Test
	@Config(shadows = RecorderShadow.class)
	public void pickedImageAndRecordedVoiceArriveWhole() throws Exception {
		peer = new Peer(login("zhangwei", "zw123456"));
		LoginedUser me = login("wangfang", "wf123456");
		startFrame();
		// External storage is marked mounted before ChatActivity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chatIntent(peer.user.getAccountId())).setup().get();

		// sendBtn3 shows the tool grid, and its item 0 starts a pick for a result.
		chatActivity.findViewById(R.id.sendBtn3).performClick();
		((GridView) chatActivity.findViewById(R.id.weixinToolGridView)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(chatActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves the generated JPEG for the picked URI. Delivering the result
		// makes the activity send it to the peer.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture()));
		shadowOf(chatActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		ToClientMsgMessage image = peer.next();
		assertEquals(MsgType.IMAGE.getValue(), image.getMsgType());
		MsgDetail sent = new MsgDetailDaoAdapter().getMsgDetails(me.getAccountId(), ToType.USER.getValue(),
				peer.user.getAccountId()).get(0);
		// The stored detail's content names the local picture file. Its bytes must hash the same
		// as what the peer received, so the image arrived unchanged.
		assertEquals(SecurityUtils.encodeByMD5(FileUtils.getDrawableBytes(sent.getContent())),
				SecurityUtils.encodeByMD5(image.getContent()));
		// The picture is larger than 10240 bytes, and partsGot above 1 shows that it came in split
		// parts which Peer joined.
		assertTrue(image.getContent().length > 10240 && peer.partsGot > 1);

		chatActivity.findViewById(R.id.sendBtn2).performClick();
		View voiceBtn = chatActivity.findViewById(R.id.voiceBtn);
		// A touch down and later up on voiceBtn records. When the recording stops, RecorderShadow
		// writes VOICE to the output file, and those exact bytes must reach the peer as an svf
		// voice message.
		voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// a recording shorter than this is refused as too short
		Thread.sleep(Constants.RECORD_MIN_TIME);
		voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ToClientMsgMessage voice = peer.next();
		assertEquals(MsgType.VOICE.getValue(), voice.getMsgType());
		assertEquals("svf", voice.getFileFormat());
		assertEquals(SecurityUtils.encodeByMD5(RecorderShadow.VOICE), SecurityUtils.encodeByMD5(voice.getContent()));
	}

	@Test
	public void chatImageMissingHereIsFetchedAndShown() throws Exception {
		peer = new Peer(login("zhangwei", "zw123456"));
		final LoginedUser me = login("wangfang", "wf123456");
		startFrame();
		byte[] picture = picture();
		// Once the image message is stored, its content is the id of the local picture file. The
		// test deletes that file before opening the chat.
		peer.send(new FromClientMsgMessage(peer.user.getAccountId(), ToType.USER, me.getAccountId(), MsgType.IMAGE, picture, "jpg"));
		final MsgDetailDaoAdapter details = new MsgDetailDaoAdapter();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return details.getMsgDetails(me.getAccountId(), ToType.USER.getValue(), peer.user.getAccountId()).size() == 1;
			}
		});
		String msgId = details.getMsgDetails(me.getAccountId(), ToType.USER.getValue(), peer.user.getAccountId()).get(0).getContent();
		// the picture file is gone, as after clearing the phone's storage
		FileUtils.deleteDrawable(msgId);

		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chatIntent(peer.user.getAccountId())).setup().get();
		ListView messages = (ListView) chatActivity.findViewById(R.id.listView);
		// Clicking the image view r1 of the first message opens ImageActivity. Its progress bar
		// going GONE marks the end of loading; the image must then be shown and the file on disk
		// must match the sent bytes, so it was fetched again.
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.r1).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		final ImageActivity imageActivity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return imageActivity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
			}
		});
		assertTrue(((ImageView) imageActivity.findViewById(R.id.image)).getDrawable() != null);
		assertEquals(SecurityUtils.encodeByMD5(picture), SecurityUtils.encodeByMD5(FileUtils.getDrawableBytes(msgId)));
	}

	@Test
	public void groupMembersShowAddAndClearHistory() throws Exception {
		final LoginedUser me = login("wangfang", "wf123456");
		AddressBookActivity book = openAddressBook(startFrame());
		choose(book, "张伟");
		choose(book, "刘洋");
		final Intent groupChat = confirm(book);
		// The intent confirm returns is a GROUP chat whose toId is the new group's id, used for
		// every lookup below.
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, groupChat).setup().get();
		// the chat fetches the members' names and icons
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new EtohUserDaoAdapter().getEtohUsers(me.getAccountId()).size() == 1;
			}
		});
		((EditText) ((View) chatActivity.findViewById(R.id.sendBtn).getParent()).findViewById(R.id.content)).setText("周五开会");
		// The text box is looked up under sendBtn's parent, so a message row's content view cannot
		// be matched.
		chatActivity.findViewById(R.id.sendBtn).performClick();
		final MsgDetailDaoAdapter details = new MsgDetailDaoAdapter();
		// The group message is stored right after the click, with no wait.
		assertEquals(1, details.getMsgDetails(me.getAccountId(), ToType.GROUP.getValue(), groupChat.getStringExtra("toId")).size());
		chatActivity.findViewById(R.id.rightBtn).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
		UserListActivity users = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
		GridView grid = (GridView) users.findViewById(R.id.userGroup);
		// The grid shows the three members, then an add tile at index 3.
		List<String> shown = names(grid);
		assertEquals(4, shown.size());
		assertTrue(shown.containsAll(Arrays.asList("王芳", "张伟", "刘洋")));
		assertEquals("添加用户", shown.get(3));

		users.findViewById(R.id.clearBtn).performClick();
		// The positive button confirms clearing, and the group's history then empties
		// asynchronously.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return details.getMsgDetails(me.getAccountId(), ToType.GROUP.getValue(), groupChat.getStringExtra("toId")).isEmpty();
			}
		});

		// Item 3, the add tile, opens the address book with groupId set to this group.
		grid.performItemClick(null, 3, 0);
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(AddressBookActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(groupChat.getStringExtra("toId"), add.getStringExtra("groupId"));
		book = Robolectric.buildActivity(AddressBookActivity.class, add).setup().get();
		final AddressBookActivity invite = book;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !names(invite).isEmpty();
			}
		});
		choose(book, "张小明");
		book.findViewById(R.id.rightBtn).performClick();
		// The invite screen finishes itself after the chosen contact is added, after which the
		// server's group has four members.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return invite.isFinishing();
			}
		});
		assertEquals(4, chat.groupMembers(groupChat.getStringExtra("toId")).size());
	}

	@Test
	public void groupMadeOnAnotherPhoneComesWithItsNameAndMembers() throws Exception {
		peer = new Peer(login("zhaojianguo", "zjg12345"));
		LoginedUser me = login("zhoujie", "zj123456");
		FrameActivity frame = startFrame();
		// The group is created with an empty id, and the server answers with a
		// GroupCreateRespMessage. messageResponsed queues that answer, and it carries the new id.
		peer.send(new GroupCreateMessage(true, "", Arrays.asList(peer.user.getAccountId(), me.getAccountId(),
				"779093811955239c0614dad3e052e053"), "周杰、李强等"));
		// poll returns null after ten seconds, so a missing response fails here with a
		// NullPointerException.
		final String groupId = ((GroupCreateRespMessage) peer.got.poll(10, TimeUnit.SECONDS)).getGroupId();
		peer.send(new FromClientMsgMessage(peer.user.getAccountId(), ToType.GROUP, groupId, MsgType.TEXT, "周五开会".getBytes("UTF-8"), ""));
		final ListView contentArea = (ListView) frame.findViewById(R.id.contentArea);
		// The conversation row carries the group name given at creation.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(contentArea.getAdapter(), "周杰、李强等") != null;
			}
		});
		// the member grid opened before the chat has looked the members up
		final GridView grid = (GridView) Robolectric.buildActivity(UserListActivity.class,
				new Intent(app, UserListActivity.class).putExtra("groupId", groupId)).setup().get().findViewById(R.id.userGroup);
		// The member grid is built before the chat is opened and must find all three members by
		// itself.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(grid).containsAll(Arrays.asList("赵建国", "周杰", "李强"));
			}
		});
		row(contentArea.getAdapter(), "周杰、李强等").findViewById(R.id.itemLayout).performClick();
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("周杰、李强等", ((TextView) chatActivity.findViewById(R.id.title)).getText().toString());

		// 孙丽 joins on the other phone: the next message brings the new members
		peer.send(new GroupCreateMessage(false, groupId, Arrays.asList("bcce6a573a8d71eafcb2713712cefc92"), ""));
		// Waiting for the add response makes sure the message below is sent after the membership
		// change.
		peer.got.poll(10, TimeUnit.SECONDS);
		peer.send(new FromClientMsgMessage(peer.user.getAccountId(), ToType.GROUP, groupId, MsgType.TEXT, "孙老师也来".getBytes("UTF-8"), ""));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The app learns the new member from the message and must then store four member
				// ids for the group.
				return new MsgGroupMemberDaoAdapter().getMemberAccountIds(groupId).size() == 4;
			}
		});
	}

	@Test
	public void userDetailLoadsAndStartsAChatButNotWithOneself() throws Exception {
		LoginedUser me = login("wangfang", "wf123456");
		AddressBookActivity book = openAddressBook(startFrame());
		choose(book, "张伟");
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, confirm(book)).setup().get();
		chatActivity.findViewById(R.id.rightBtn).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), intent.getComponent().getClassName());
		final UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
		// The detail list gets its adapter once the user's details have loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) detail.findViewById(R.id.listView)).getAdapter() != null;
			}
		});
		assertEquals("张伟", ((TextView) detail.findViewById(R.id.t1)).getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row joins its label in t1 and its value in t2.
			rows.add(((TextView) row.findViewById(R.id.t1)).getText() + "" + ((TextView) row.findViewById(R.id.t2)).getText());
		}
		assertTrue(rows.contains("账号：zhangwei") && rows.contains("手机：13900000001"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msgBtn).getVisibility());
		detail.findViewById(R.id.msgBtn).performClick();
		Intent chatAgain = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatAgain.getComponent().getClassName());
		assertEquals("dd88db574fe40c09afb9601e37f83a93", chatAgain.getStringExtra("toId"));

		// This EtohUser is built from the logged-in user's own data. Its detail screen must hide
		// the message button as INVISIBLE, not GONE.
		EtohUser self = new EtohUser(me.getAccountId(), me.getUserId(), me.getUsername(), me.getName(), 2, null, false);
		UserDetailActivity own = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app, UserDetailActivity.class).putExtra("user", self)).setup().get();
		assertEquals(View.INVISIBLE, own.findViewById(R.id.msgBtn).getVisibility());
	}

	@Test
	public void chatConnectionComesBackWithTheNetwork() throws Exception {
		login("zhangwei", "zw123456");
		startFrame();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the connectivity broadcast makes MsgClient log out, which is
		// checked after idling the main looper. Restoring the network and broadcasting again makes
		// it log in, but not at once, so that is waited for.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MsgClient.getInstance().isLogined());
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MsgClient.getInstance().isLogined();
			}
		});
	}

	/** FrameActivity as a login leaves it, once its MsgClient has logged in to the chat server. */
	private FrameActivity startFrame() throws Exception {
		// FrameActivity is built without an intent, as after a login.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MsgClient.getInstance().isLogined();
			}
		});
		// Activity starts made while starting up are dropped, so later getNextStartedActivity
		// calls see only the test's own.
		shadowOf(app).clearNextStartedActivities();
		return frame;
	}

	/** The address book as the contacts tab opens it (with no frame: as it opens for a parent or a pupil), loaded. */
	private AddressBookActivity openAddressBook(FrameActivity frame) throws Exception {
		Intent intent = new Intent(app, AddressBookActivity.class);
		// With a frame, the intent the contacts tab starts is used; without one, a plain intent is
		// used.
		if (frame != null) {
			frame.findViewById(R.id.tabBtn3).performClick();
			intent = shadowOf(app).getNextStartedActivity();
		}
		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
		// The contacts load asynchronously, and an empty list means they are not loaded yet.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !names(book).isEmpty();
			}
		});
		return book;
	}

	private static List<String> names(AddressBookActivity book) {
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		List<String> names = new ArrayList<String>();
		// Before loading the adapter may be null, which counts as no names.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameText)).getText().toString());
		}
		return names;
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.userName)).getText().toString());
		}
		return names;
	}

	private static void choose(AddressBookActivity book, String name) {
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		// The checkbox is clicked on every row with this name, and each click toggles that row's
		// choice.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.nameText)).getText().toString())) {
				row.findViewById(R.id.selectCheckBox).performClick();
			}
		}
	}

	private Intent confirm(AddressBookActivity book) throws Exception {
		book.findViewById(R.id.rightBtn).performClick();
		// peek leaves the intent queued, so the get below returns that same intent.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(app).getNextStartedActivity();
	}

	/** The intent a conversation row or the address book opens a single chat with. */
	private Intent chatIntent(String accountId) {
		return new Intent(app, ChatActivity.class).putExtra("toType", ToType.USER.getValue()).putExtra("toId", accountId);
	}

	/** A photo-like picture (noise, so its JPEG stays big). */
	private static byte[] picture() {
		// The fixed seed gives the same picture every run. Random colours with full alpha compress
		// poorly, so the 300x300 JPEG at quality 90 is large enough to be split when sent.
		Random random = new Random(7);
		int[] pixels = new int[300 * 300];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The microphone: what it records is in the file MediaRecorderModel named once the recording stops. */
	@Implements(MediaRecorder.class)
	public static class RecorderShadow extends ShadowMediaRecorder {
		/**
		 * VOICE is refilled on each stop with the same seeded bytes, and tests compare the
		 * received voice against it.
		 */
		static final byte[] VOICE = new byte[15000];

		@Implementation
		protected void stop() {
			super.stop();
			new Random(3).nextBytes(VOICE);
			try {
				// getOutputPath is the file the app gave the recorder, so the app reads back
				// exactly VOICE.
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write(VOICE);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static View row(Adapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh with no parent. Views without t1 are skipped, and null
			// means no row has that name.
			View v = adapter.getView(i, null, null);
			TextView t1 = (TextView) v.findViewById(R.id.t1);
			if (t1 != null && name.equals(t1.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	private static String text(Adapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.content)).getText().toString();
	}

	/** The other account: a WpcfClient speaking the chat protocol, joining big messages from their parts. */
	private static class Peer implements WpcfClientHandler {
		final LoginedUser user;
		final WpcfClient client;
		/**
		 * Complete messages from both handler methods are queued here; next and the tests poll
		 * them with a ten-second limit.
		 */
		final BlockingQueue<AbstractMessage> got = new LinkedBlockingQueue<AbstractMessage>();
		/**
		 * Parts are kept per sequence in a TreeMap keyed by part number, so iterating the values
		 * joins them in order.
		 */
		final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<String, TreeMap<Integer, byte[]>>();
		/**
		 * Counts every part received across all messages; the image test reads it.
		 */
		int partsGot;

		Peer(LoginedUser user) throws Exception {
			this.user = user;
			// The client connects to the port startChat uses. The token and the extended
			// information must be set before connect, or the login would not carry them.
			client = new WpcfClient("weixinserver", "127.0.0.1", 18081, UUIDUtils.createId(), "", this, 2, 20, null);
			client.setToken(user.getSessionId());
			// The extended information is the account id followed by |0|0.
			client.setExtendedInformation((user.getAccountId() + "|0|0").getBytes());
			assertTrue(client.connect());
		}

		void send(AbstractMessage message) {
			String sequence = UUIDUtils.createId();
			// All parts share one sequence so the receiver can join them. Each send waits to
			// complete, so the parts go out one after another.
			for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
				client.sendMessage(sequence, part.getCommand(), part.getBytes(), null).awaitUninterruptibly();
			}
		}

		ToClientMsgMessage next() throws InterruptedException {
			return (ToClientMsgMessage) got.poll(10, TimeUnit.SECONDS);
		}

		// WpcfClient passes the server name, then the sequence
		public synchronized void receivedMessage(IoSession session, String server, String sequence, int command, byte[] body,
				byte appVersion) {
			// synchronized keeps the parts map and partsGot consistent across calls. A split part
			// is held until getSplitedNum parts are stored for its sequence; then they are joined
			// and decoded with the original command. For example, with three parts the first two
			// return early and the third triggers the join.
			AbstractMessage message = AbstractMessage.fromBytes(command, body, appVersion);
			if (message instanceof SplitedMessage) {
				SplitedMessage part = (SplitedMessage) message;
				partsGot++;
				if (!parts.containsKey(sequence)) {
					parts.put(sequence, new TreeMap<Integer, byte[]>());
				}
				parts.get(sequence).put(part.getSequence(), part.getBody());
				// A repeated part number overwrites its entry without raising the size, so it does
				// not count toward completion.
				if (parts.get(sequence).size() < part.getSplitedNum()) {
					return;
				}
				ByteArrayOutputStream whole = new ByteArrayOutputStream();
				// remove drops the entry as it is joined, so the same sequence starts empty if it
				// comes again.
				for (byte[] b : parts.remove(sequence).values()) {
					whole.write(b, 0, b.length);
				}
				message = AbstractMessage.fromBytes(part.getOriginalCommand(), whole.toByteArray(), appVersion);
			}
			got.add(message);
		}

		public void messageResponsed(String server, String sequence, int command, byte[] body, byte appVersion) {
			AbstractMessage message = AbstractMessage.fromBytes(command, body, appVersion);
			// Only group-create responses are queued; all other responses are dropped.
			if (message instanceof GroupCreateRespMessage) {
				got.add(message);
			}
		}

		public void kickedOutByServer() {
		}
	}
}
