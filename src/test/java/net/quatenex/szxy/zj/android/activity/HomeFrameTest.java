package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zj.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zj.android.db.DaoFactory;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.socket.msgdeal.ToClientMsgMessageDeal;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.ImageUtils;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeFrameTest extends AppTestSupport {

	@Test
	public void eachRoleGetsItsTilesAndTapsOpenScreensAndAreUploadedAtFive() throws Exception {
		// Each role row gives username, password, the expected tile labels in order, the index of
		// the tile to tap and the activity that tap must start. The first three roles use the
		// teacher grid, the last two the parent grid.
		Object[][] roles = {
				{ "wangfang", "wf123456", "发作业,发通知,日常表现,发成绩,同事留言,考勤统计,家校微信", 5, TeaAttendanceActivity.class },
				{ "liqiang", "lq123456", "发作业,日常表现,发成绩,同事留言,课程表,家校微信", 4, ScheduleActivity.class },
				{ "zhaojianguo", "zjg12345", "发通知,同事留言,家校微信", 0, SendClassNoticeActivity.class },
				{ "zhangwei", "zw123456", "联系教师,课程表,考勤查询,家校微信", 0, SendDailyPerformanceActivity.class },
				{ "zhangxiaoming", "zw123456", "课程表,家校微信", 1, AddressBookActivity.class } };
		for (int i = 0; i < roles.length; i++) {
			// No module-mining record reaches the server while the roles run. The five taps are
			// uploaded afterwards in tap order, and the local table is emptied once they are sent.
			assertTrue(server.moduleMinings().isEmpty());
			ActivityController<FrameActivity> frame = openFrame((String) roles[i][0], (String) roles[i][1]);
			GridView grid = (GridView) frame.get().findViewById(
					i < 3 ? R.id.teaAppGridView : R.id.parAppGridView);
			List<String> tiles = new ArrayList<String>();
			for (int t = 0; t < grid.getChildCount(); t++) {
				tiles.add(((TextView) grid.getChildAt(t).findViewById(R.id.itemText)).getText().toString());
			}
			assertEquals(Arrays.asList(((String) roles[i][2]).split(",")), tiles);
			int tap = (Integer) roles[i][3];
			grid.performItemClick(grid.getChildAt(tap), tap, tap);
			Intent started = shadowOf(frame.get()).getNextStartedActivity();
			assertEquals(((Class<?>) roles[i][4]).getName(), started.getComponent().getClassName());
			// Each frame is destroyed before the next login, so only one frame is alive at a time.
			frame.pause().stop().destroy();
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.moduleMinings().size() == 5 && DaoFactory.getMpmoduleminingdao().queryDataCount() == 0;
			}
		});
		List<String> uploaded = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			uploaded.add(server.moduleMinings().get(i).getString("moduleId"));
		}
		assertEquals(Arrays.asList("101011", "101010", "101001", "101006", "101007"), uploaded);
	}

	@Test
	public void headerShowsSubjectsHeadPhotoClassAndTodaysSwipes() throws Exception {
		// A 16x16 JPEG is uploaded as the head icon first. The frame must then download it to the
		// small profile path and display it, which the width check of 16 confirms.
		final String teacherId = login("liqiang", "lq123456").getAccountId();
		File photo = new File(ImageUtils.getProfilePathBig(teacherId));
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		HttpUtils.uploadFile("http://127.0.0.1:18080/user/uploadHeadIcon.htm", Collections.singletonMap("accountId", teacherId),
				teacherId, Collections.singletonMap("fileItem", photo), new RequestCallBack<String>() {
					public void onSuccess(String body) {
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.headIcon(teacherId) != null;
			}
		});
		final FrameActivity teacherFrame = openFrame("liqiang", "lq123456").get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "数学,英语".equals(text(teacherFrame, R.id.subjectsTextView))
						&& new File(ImageUtils.getProfilePathSmall(teacherId)).exists();
			}
		});
		assertEquals("李强", text(teacherFrame, R.id.usernameTextView));
		assertEquals(16, ((BitmapDrawable) ((ImageView) teacherFrame.findViewById(R.id.profilePhoto)).getDrawable()).getBitmap().getWidth());

		final FrameActivity parentFrame = openFrame("zhangwei", "zw123456").get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "一年级 一年级(1)班".equals(text(parentFrame, R.id.classTextView)) && text(parentFrame, R.id.timeText2).length() > 0;
			}
		});
		// The two swipes fill the first two time slots as entry and exit. The third slot stays
		// empty.
		assertEquals("07:32\n进", text(parentFrame, R.id.timeText1));
		assertEquals("16:40\n出", text(parentFrame, R.id.timeText2));
		assertEquals("", text(parentFrame, R.id.timeText3));
	}

	@Test
	public void messageListShowsInboxSummariesAndConversationsAndOpensOrDeletesThem() throws Exception {
		// The same account id held in li sends the colleague message here and the chat messages in
		// deliver.
		final String me = "e400374a3b4f4aeb03f1ab3de61d6b88", li = "779093811955239c0614dad3e052e053";
		Map<String, String> colleagueMessage = new HashMap<String, String>();
		colleagueMessage.put("accountId", li);
		colleagueMessage.put("receiverIdsStr", "t1");
		colleagueMessage.put("content", "周五教研活动");
		HttpUtils.requestURLPost("http://127.0.0.1:18080/message/sendColleagueMessage.htm", colleagueMessage, li);
		// One text message is delivered directly through the handler, as if it came from the
		// socket, creating a conversation row with one unread message.
		deliver(login("wangfang", "wf123456"), MsgType.TEXT.getValue(), "你好".getBytes("utf-8"), "m1");

		final FrameActivity frame = openFrame("wangfang", "wf123456").get();
		frame.findViewById(R.id.tabBtn2).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(frame, R.id.unReadNumText)) && row(frame, "李强") != null;
			}
		});
		// Inbox summary rows show "sender:content" and an unread count. A box with nothing in it
		// shows the placeholder text instead.
		assertEquals("李强:周五教研活动", ((TextView) row(frame, "同事留言").findViewById(R.id.t2)).getText().toString());
		assertEquals("1", ((TextView) row(frame, "同事留言").findViewById(R.id.unReadText)).getText().toString());
		assertEquals("还没有相关消息哦！", ((TextView) row(frame, "班级通知").findViewById(R.id.t2)).getText().toString());
		assertEquals("你好", ((TextView) row(frame, "李强").findViewById(R.id.t2)).getText().toString());
		assertEquals("1", ((TextView) row(frame, "李强").findViewById(R.id.unReadText)).getText().toString());

		row(frame, "同事留言").performClick();
		Intent inbox = shadowOf(frame).getNextStartedActivity();
		assertEquals(EtohMsgActivity.class.getName(), inbox.getComponent().getClassName());
		// The colleague row opens the type 11 inbox, and the class-notice row opens the type 2
		// sent box. The conversation row opens a chat aimed at li as a user.
		assertEquals(11, inbox.getIntExtra("etoh.msg.type", 0));
		row(frame, "班级通知").performClick();
		Intent sent = shadowOf(frame).getNextStartedActivity();
		assertEquals(EtohSentMsgActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(2, sent.getIntExtra("etoh.msg.type", 0));
		row(frame, "李强").performClick();
		Intent chat = shadowOf(frame).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(li, chat.getStringExtra("toId"));
		assertEquals(ToType.USER.getValue(), chat.getIntExtra("toType", 0));

		// Item 0 of the long-press menu deletes the conversation from both the list and the local
		// database.
		row(frame, "李强").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(row(frame, "李强"));
		assertTrue(new MsgListDaoAdapter().getMsgLists(me).isEmpty());
	}

	@Test
	public void settingsListShowsEditionClearsCacheAndSendsFeedback() throws Exception {
		LoginedUser wangfang = login("wangfang", "wf123456");
		// The image is delivered last and is stored as a drawable file named by its message id.
		// The conversation summary therefore reads "[图片]".
		deliver(wangfang, MsgType.VOICE.getValue(), new byte[] { 4, 5 }, "voice1");
		deliver(wangfang, MsgType.IMAGE.getValue(), new byte[] { 1, 2, 3 }, "img1");
		assertTrue(FileUtils.isDrawableExists("img1"));
		final FrameActivity frame = openFrame("wangfang", "wf123456").get();
		// Tab 1 shows its pressed icon on open. Switching to tab 4 makes its icon pressed and
		// returns tab 2 to normal.
		assertEquals(R.drawable.tabbtn1_pressed, tabIcon(frame, R.id.tabImg1));
		frame.findViewById(R.id.tabBtn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[图片]", ((TextView) row(frame, "李强").findViewById(R.id.t2)).getText().toString());
		frame.findViewById(R.id.tabBtn4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.tabbtn4_pressed, tabIcon(frame, R.id.tabImg4));
		assertEquals(R.drawable.tabbtn2_normal, tabIcon(frame, R.id.tabImg2));
		ListView settings = (ListView) frame.findViewById(R.id.szListView2);
		assertEquals(3, settings.getChildCount());
		String[] titles = { "版本信息", "清理缓存", "意见反馈" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) settings.getChildAt(i).findViewById(R.id.t1)).getText().toString());
		}

		settings.getChildAt(0).findViewById(R.id.btn).performClick();
		EditionActivity edition = Robolectric.buildActivity(EditionActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) edition.findViewById(R.id.currentEdition)).getText().toString().endsWith("Android版V2.5.4主要更新"));
		assertEquals("1、已知bug修改；\r\n2、兼容安卓10系统。", ((TextView) edition.findViewById(R.id.editionDescription)).getText().toString());

		settings.getChildAt(1).findViewById(R.id.btn).performClick();
		assertEquals("清空你手机上所有单人和群聊的聊天记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing runs behind a progress dialog. The wait ends only when the image file is gone
		// and that dialog has closed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !FileUtils.isDrawableExists("img1") && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(FileUtils.getVoiceBytes("voice1"));
		assertTrue(new MsgListDaoAdapter().getMsgLists(wangfang.getAccountId()).isEmpty());
		frame.findViewById(R.id.tabBtn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing removes chat history and media only. The inbox summary rows stay and the
		// conversation row is gone.
		assertNotNull(row(frame, "同事留言"));
		assertNull(row(frame, "李强"));

		settings.getChildAt(2).findViewById(R.id.btn).performClick();
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
		EditText advice = (EditText) feedback.findViewById(R.id.adviceEditText);
		feedback.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Each Chinese character counts two against the limit of 1000. 501 × 2 = 1002 is refused,
		// while 500 × 2 = 1000 is sent whole.
		advice.setText(new String(new char[501]).replace('\0', '好'));
		feedback.findViewById(R.id.rightBtn).performClick();
		assertEquals("内容长度不能超过1000字符(一个汉字两个字符)", ShadowToast.getTextOfLatestToast());
		advice.setText(new String(new char[500]).replace('\0', '好'));
		feedback.findViewById(R.id.rightBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.findViewById(R.id.promptText).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, server.feedbacks().size());
		assertEquals(500, server.feedbacks().get(0).getString("content").length());
	}

	@Test
	public void watchTileOpensTheWatchPageOfTheUsersWatch() throws Exception {
		// The watch id is bound on the server first. The tile is tagged KAIXIN_XIONGBAO before the
		// listener is invoked directly, and the page that opens carries the bound id and that
		// module's description.
		String zhangwei = "dd88db574fe40c09afb9601e37f83a93";
		Map<String, String> bind = new HashMap<String, String>();
		bind.put("accountId", zhangwei);
		bind.put("watchId", "860000000000001");
		HttpUtils.requestURLPost("http://127.0.0.1:18080/xz/updateUserWatch.htm", bind, zhangwei);
		FrameActivity frame = openFrame("zhangwei", "zw123456").get();
		GridView grid = (GridView) frame.findViewById(R.id.parAppGridView);
		View tile = grid.getChildAt(0);
		tile.setTag(ModuleType.KAIXIN_XIONGBAO);
		grid.getOnItemClickListener().onItemClick(grid, tile, 0, 0);
		Intent started = shadowOf(frame).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("http://watch.toycloud.com/xzydwatchh5/?watchid=860000000000001",
				shadowOf((WebView) web.findViewById(R.id.contentWebView)).getLastLoadedUrl());
		assertEquals(ModuleType.KAIXIN_XIONGBAO.getDescription(), ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, web.findViewById(R.id.returnBtn).getVisibility());
		web.findViewById(R.id.returnBtn).performClick();
		assertTrue(web.isFinishing());
	}

	private void deliver(LoginedUser to, int msgType, byte[] content, String msgId) {
		// The handler is given the receiving user and the application context as named parameters.
		ActionContext delivery = new ActionContext("", "");
		delivery.addParameter("loginedUser", to);
		delivery.addParameter("context", app);
		// The sender is always the li account and the target type is always USER. msgId later
		// names any stored media file.
		new ToClientMsgMessageDeal().dealMessage(new ToClientMsgMessage(to.getAccountId(), "779093811955239c0614dad3e052e053",
				ToType.USER.getValue(), null, null, msgType, content, null, new Date(), msgId), delivery);
	}

	private static View row(FrameActivity frame, String title) {
		ListView list = (ListView) frame.findViewById(R.id.contentArea);
		// Searches only the laid-out children and returns null when no title matches, which the
		// tests use to assert a row was deleted.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t1 = (TextView) list.getChildAt(i).findViewById(R.id.t1);
			if (t1 != null && title.equals(t1.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int tabIcon(FrameActivity frame, int id) {
		// getCreatedFromResId gives the resource the icon was loaded from, which tells pressed and
		// normal icons apart.
		return shadowOf(((ImageView) frame.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(FrameActivity frame, int id) {
		return ((TextView) frame.findViewById(id)).getText().toString();
	}

	private ActivityController<FrameActivity> openFrame(String username, String password) throws Exception {
		// The user is set before the frame is built so that its creation sees it. Idling then runs
		// the work the frame posted during setup.
		BaseActivity.setLoginedUser(login(username, password));
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return frame;
	}
}
