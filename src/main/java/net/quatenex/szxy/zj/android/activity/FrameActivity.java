/*
 * Main screen after login, built once in onCreate from the logged-in user. It has a role-specific
 * home tab with an app grid and profile data loaded by background tasks, a message area, a
 * settings panel, and tab buttons that swap the visible panel. The message area combines the
 * locally stored conversation lists with a latest-message list fetched from the server. Both lists
 * are kept in fields and always passed to contentAreaAdapter together, whether the refresh comes
 * from onResume, pull-to-refresh, a new-message broadcast or a deletion. It also registers two
 * broadcast receivers, released in onDestroy, and starts the shared message client on a background
 * thread.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zj.android.adapter.setting.ProfileHeadListAdapter;
import net.quatenex.szxy.zj.android.adapter.setting.ProfileListAdapter;
import net.quatenex.szxy.zj.android.asynctask.LatestMsgTask;
import net.quatenex.szxy.zj.android.asynctask.ScheduleTask;
import net.quatenex.szxy.zj.android.asynctask.user.GroupTask;
import net.quatenex.szxy.zj.android.asynctask.user.LoadHeadTask;
import net.quatenex.szxy.zj.android.asynctask.user.ParStuInfoTask;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohShowModule;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MessageDto;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.zj.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.interfaces.Callback;
import net.quatenex.szxy.zj.android.listener.impl.EtohGridviewItemClickListener;
import net.quatenex.szxy.zj.android.model.ActivityManager;
import net.quatenex.szxy.zj.android.model.LoginModel;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.model.UserHttpModel;
import net.quatenex.szxy.zj.android.model.weixin.MsgListModel;
import net.quatenex.szxy.zj.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.zj.android.resourse.ImagesResource;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ImageUtils;
import net.quatenex.szxy.zj.android.util.ReceiverUtils;
import net.quatenex.szxy.zj.android.view.MsgListView;
import net.quatenex.szxy.zj.android.view.NetworkBroadcastReceiver;

/**
 * 主框架：家校互动、消息、通讯录、设置
 */
public class FrameActivity extends BaseActivity {
	/**
	 * Six schedule slots on the home tab; at most this many schedule entries are shown.
	 */
	private static final int[] TIME_TEXT_IDS = { R.id.timeText1, R.id.timeText2, R.id.timeText3, R.id.timeText4,
			R.id.timeText5, R.id.timeText6 };
	/**
	 * Tab icon views in tab-button order. Index i picks the matching entry in the normal and
	 * pressed icon arrays from ImagesResource.
	 */
	private static final int[] TAB_IMG_IDS = { R.id.tabImg1, R.id.tabImg2, R.id.tabImg3, R.id.tabImg4 };
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it by the
	 * models run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private LoginedUser user;
	/**
	 * Role-specific home panel: tab1 for teachers, tab0 for everyone else. Every tab click hides
	 * it together with tab2 and tab4.
	 */
	private View homeTab;
	private MsgListView contentArea;
	private ContentAreaAdapter contentAreaAdapter;
	private List<MsgList> msgLists;
	/**
	 * Starts empty and is later replaced as a whole by LatestMsgTask results, which is why the
	 * adapter is always re-notified with the current reference.
	 */
	private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();
	private ImageView headImage;
	private final NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
	/**
	 * A new-message broadcast reloads only the local conversation lists; the server-fetched latest
	 * list is kept as it is.
	 */
	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMsgLists();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		ActivityManager.finishAllActivitiesExceptOneActivity(FrameActivity.class);
		user = getLoginedUser();

		// 家校互动
		homeTab = findViewById(user.isTeacher() ? R.id.tab1 : R.id.tab0);
		// modules is final because the grid adapter created below reads it. Teachers get a set
		// built from the user, parents get another user-based set, and everyone else gets the
		// fixed student set.
		final List<EtohShowModule> modules;
		if (user.isTeacher()) {
			modules = EtohShowModuleResource.getTeaShow(user);
			((TextView) findViewById(R.id.usernameTextView)).setText(user.getName());
			headImage = (ImageView) findViewById(R.id.profilePhoto);
			// The teacher's subject line comes from the GroupTask result map under subjectsStr.
			GroupTask groupTask = new GroupTask(this, false);
			groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					((TextView) findViewById(R.id.subjectsTextView)).setText(getResultValue(result, "subjectsStr"));
				}
			});
			groupTask.execute(new Params(user));
		} else {
			modules = user.isParent() ? EtohShowModuleResource.getParShow(user) : EtohShowModuleResource.getStuShow();
			((TextView) findViewById(R.id.parUsernameTextView)).setText(user.getName());
			headImage = (ImageView) findViewById(R.id.parProfilePhoto);
			// Parents and students see the grade and the class joined by a space. A missing value
			// becomes empty, so a result with only a grade shows the grade followed by a trailing
			// space.
			ParStuInfoTask parStuInfoTask = new ParStuInfoTask(this, false);
			parStuInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					((TextView) findViewById(R.id.classTextView)).setText(getResultValue(result, "classGradeStr") + " "
							+ getResultValue(result, "classStr"));
				}
			});
			parStuInfoTask.execute(new Params(user));
			// Schedule entries fill the time slots in list order. Entries after the sixth are
			// dropped, and slots beyond the end of the list keep their layout text.
			ScheduleTask scheduleTask = new ScheduleTask(this, false);
			scheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				@SuppressWarnings("unchecked")
				public void successCallback(Result result) {
					List<Schedule> schedules = (List<Schedule>) result.getObject();
					for (int i = 0; i < schedules.size() && i < TIME_TEXT_IDS.length; i++) {
						// When IoTypeEnum.valueOf gives null, the slot shows the record time above
						// an empty second line.
						IoTypeEnum ioType = IoTypeEnum.valueOf(schedules.get(i).getIoFlag());
						((TextView) findViewById(TIME_TEXT_IDS[i])).setText(schedules.get(i).getRecordTime() + "\n"
								+ (ioType == null ? "" : ioType.getDescription()));
					}
				}
			});
			scheduleTask.execute(new Params(user));
		}
		// The grid and its adapter come from the same role check as modules. Each cell shows the
		// module's image and text and is tagged with the module's type.
		GridView appGridView = (GridView) findViewById(user.isTeacher() ? R.id.teaAppGridView : R.id.parAppGridView);
		appGridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return modules.size();
			}

			@Override
			public Object getItem(int position) {
				return modules.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.account_item, null);
				((ImageView) view.findViewById(R.id.itemImage)).setImageResource(modules.get(position).getAppItemImageRes());
				((TextView) view.findViewById(R.id.itemText)).setText(modules.get(position).getAppItemText());
				view.setTag(modules.get(position).getAppItemModuleType());
				return view;
			}
		});
		appGridView.setOnItemClickListener(new EtohGridviewItemClickListener(new Params(user), this));
		// headImage was assigned in the role branch above, so the asynchronous photo load must
		// start after that branch.
		loadHead();

		// 消息
		msgLists = MsgListModel.instance(this).getMsgLists(user.getAccountId());
		// The adapter receives the current list references. Later reloads hand it fresh lists
		// through notifyDataSetChanged instead of changing these in place.
		contentAreaAdapter = new ContentAreaAdapter(this, latestMsgList, msgLists, new ContentAreaAdapter.DelMshListener() {
			@Override
			public void deleteMsg(MsgList m) {
				// Removes the conversation with this peer id and type for the user's account from
				// the local store, then reloads so the adapter drops it.
				MsgListModel.instance(FrameActivity.this).removeMsgListIfExists(m.getToId(), m.getToType(),
						user.getAccountId());
				loadMsgLists();
			}
		}, user, new EtohUserDaoAdapter());
		contentArea = (MsgListView) findViewById(R.id.contentArea);
		contentArea.setAdapter(contentAreaAdapter);
		contentArea.setOnRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh fetches from the server. The refresh indicator is closed in that
				// task's success callback.
				loadLatestMsgs();
			}
		});

		// 设置
		((ListView) findViewById(R.id.szListView1)).setAdapter(new ProfileHeadListAdapter(this, user));
		((ListView) findViewById(R.id.szListView2)).setAdapter(new ProfileListAdapter(this, user, handler, msgLists,
				contentAreaAdapter, null));
		((Button) findViewById(R.id.changeAccountBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserHttpModel.choiceOtherAccount(user, FrameActivity.this, handler);
			}
		});
		((Button) findViewById(R.id.logoutBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout runs in this order: local update, clearing the logged-in flag, starting
				// the login screen, then LoginModel.logout. The message client is closed and the
				// application exited only when logout calls back.
				logOutUpdate();
				// LoginActivity sets has_logined.state to true after a full login; clearing it
				// here records that no session is active.
				PreferenceModel.instance(FrameActivity.this).saveSystemProperties("has_logined.state", false, Types.BOOLEAN);
				startActivity(new Intent(FrameActivity.this, LoginActivity.class));
				LoginModel.logout(FrameActivity.this, handler, new Callback() {
					@Override
					public void callback() {
						MsgClient.getInstance().close();
						exitApplication();
					}
				});
			}
		});

		// Tabs 1, 2 and 4 swap panels inside this activity. Tab 3 opens the address book as a
		// separate activity and changes no panel or icon.
		setTabListener(R.id.tabBtn1, homeTab);
		setTabListener(R.id.tabBtn2, findViewById(R.id.tab2));
		setTabListener(R.id.tabBtn4, findViewById(R.id.tab4));
		findViewById(R.id.tabBtn3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FrameActivity.this, AddressBookActivity.class));
			}
		});
		// The home panel starts visible; the other panels keep their layout visibility until a tab
		// button is pressed.
		homeTab.setVisibility(View.VISIBLE);

		// Both receivers are unregistered in onDestroy, so the new-message receiver refreshes the
		// list only while this screen exists.
		ReceiverUtils.registerReceiver(this, networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
		ReceiverUtils.registerReceiver(this, newMessageReceiver, Constants.ACTION_NEW_WEIXIN_MESSAGE);
		// The context and the user are given to the shared MsgClient before init runs. The
		// application context is passed rather than this activity.
		final MsgClient msgClient = MsgClient.getInstance();
		msgClient.setContext(getApplicationContext());
		msgClient.setLoginedUser(user);
		// The configured server must have the form "host:port". For example, "host:9000" splits
		// into "host" and port 9000; a value without a colon fails at index 1.
		final String[] weixinServer = user.getWebsiteConfig().getWeixinServerUrl().split(":");
		// init runs on a new thread so that its work stays off the UI thread; its outcome is not
		// checked here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				msgClient.init(weixinServer[0], Integer.parseInt(weixinServer[1]), user.getAccountId(), "0", 0,
						user.getSessionId(), false, null, null);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both message sources are refreshed every time the screen returns, including the first
		// display after onCreate.
		loadLatestMsgs();
		loadMsgLists();
		// ProfileActivity sets this static flag. Resetting it before reloading means the new photo
		// is read from the small profile path only once per change.
		if (ProfileActivity.updatePortraitFlag) {
			ProfileActivity.updatePortraitFlag = false;
			headImage.setImageBitmap(BitmapFactory.decodeFile(ImageUtils.getProfilePathSmall(user.getAccountId())));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy matches the registrations made in onCreate, so the
		// receivers do not outlive the activity.
		ReceiverUtils.unregisterReceiver(this, networkReceiver);
		ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
		super.onDestroy();
	}

	private void setTabListener(int tabBtnId, final View tab) {
		findViewById(tabBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides all three panels and then shows the chosen one, so exactly one of home,
				// tab2 and tab4 is visible.
				homeTab.setVisibility(View.GONE);
				findViewById(R.id.tab2).setVisibility(View.GONE);
				findViewById(R.id.tab4).setVisibility(View.GONE);
				tab.setVisibility(View.VISIBLE);
				Integer[] normalIcons = ImagesResource.getNormalIcons(), pressedIcons = ImagesResource.getPressedIconss();
				for (int i = 0; i < TAB_IMG_IDS.length; i++) {
					ImageView tabImg = (ImageView) findViewById(TAB_IMG_IDS[i]);
					// An icon is drawn pressed when its parent is the clicked button, so each tab
					// image must be a direct child of its button.
					tabImg.setImageResource(tabImg.getParent() == v ? pressedIcons[i] : normalIcons[i]);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private String getResultValue(Result result, String key) {
		// Expects the task result to be a string map. A missing key gives an empty string rather
		// than "null".
		Object value = ((Map<String, String>) result.getObject()).get(key);
		return value == null ? "" : value.toString();
	}

	private void loadHead() {
		LoadHeadTask loadHeadTask = new LoadHeadTask(this, false, true);
		loadHeadTask.setUpdateUIListener(new LoadHeadTask.UpdateUIListener() {
			@Override
			public void doUpdate(boolean success, Bitmap bitmap) {
				// On failure the current photo is left unchanged.
				if (success) {
					headImage.setImageBitmap(bitmap);
				}
			}
		});
		loadHeadTask.execute(user.getHeadIcon(), user.getAccountId());
	}

	private void loadMsgLists() {
		// Reads the local store again on every call and hands both lists to the adapter so they
		// render together.
		msgLists = MsgListModel.instance(this).getMsgLists(user.getAccountId());
		contentAreaAdapter.notifyDataSetChanged(msgLists, latestMsgList);
	}

	private void loadLatestMsgs() {
		LatestMsgTask latestMsgTask = new LatestMsgTask(this, false);
		latestMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void successCallback(Result result) {
				// Replacing the field means later loadMsgLists calls pass the newest server list
				// to the adapter.
				latestMsgList = (List<MessageDto>) result.getObject();
				int count = 0;
				// Adds up the unread counts over all conversations. For example, counts 2, 0 and 3
				// give 5 and show the badge, while a total of 0 hides it.
				for (MessageDto messageDto : latestMsgList) {
					count += messageDto.getUnReadMsgCount();
				}
				// Both cache keys end with the account id, so each account keeps its own cached
				// list and count.
				CacheUtils.setObjectToCache("latestmsg" + user.getAccountId(), latestMsgList);
				CacheUtils.setObjectToCache("latest.msg.count" + user.getAccountId(), count);
				TextView unReadNumText = (TextView) findViewById(R.id.unReadNumText);
				unReadNumText.setText(String.valueOf(count));
				unReadNumText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				contentAreaAdapter.notifyDataSetChanged(msgLists, latestMsgList);
				// Closes the pull-to-refresh indicator; this line is reached only when the task
				// succeeds.
				contentArea.onRefreshComplete();
			}
		});
		latestMsgTask.execute(new Params(user));
	}
}
