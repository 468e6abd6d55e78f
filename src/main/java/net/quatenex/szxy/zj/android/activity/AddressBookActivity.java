/*
 * Shows the logged-in user's contacts grouped by class as tabs and lets the user search and pick
 * contacts. On confirm it starts a one-to-one chat, creates a group, or adds members to an
 * existing group. Class lists come from a per-account cache or, on a miss, from an async task
 * chosen by user type, and both paths end in setAdapter, which builds the tabs and the list
 * adapter. baseMenuDtoList holds only the rows of the selected tab and is rebuilt on every tab
 * switch, while selectedUserList lives across tabs and is handed to each adapter. The confirm
 * listener writes to local tables; group actions wait on the message client in a worker thread and
 * post UI work back through handler.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.AddressAdapter;
import net.quatenex.szxy.zj.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.zj.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.zj.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.BaseMenuDto;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.MsgGroup;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 通讯录页面
 */
public class AddressBookActivity extends BaseActivity {

	@InjectView(R.id.frameHead3Text)
	private TextView frameHead3Text;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;

	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllView;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.noResult)
	private TextView noResult;

	/**
	 * Read from the launching Intent's groupId extra and may be null. When it is set, confirming
	 * adds members to that group instead of opening a chat or creating a group.
	 */
	private String groupId;
	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	/**
	 * Created while the activity is constructed, so its runnables run on the main thread. The
	 * worker thread uses it for toasts, finish and dismissing the dialog.
	 */
	private final Handler handler = new Handler();
	private AddressAdapter addressAdapter;
	/**
	 * Classes returned for the user, each with its own user list. Index i matches tab i and
	 * textViews.get(i).
	 */
	private List<Clazz> classList = new ArrayList<Clazz>();
	/**
	 * Rows for the selected tab only, so a search never looks at other classes. getBaseMenuDtoList
	 * replaces this list rather than clearing it.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	/**
	 * Tab labels in classList order, used by setSelector to highlight one tab.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();

	/**
	 * Every AddressAdapter gets this same instance, and it is kept across tab switches and
	 * searches; the confirm listener reads it.
	 */
	private List<EtohUser> selectedUserList = new ArrayList<EtohUser>();// 选中的联系人列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_txl);
		groupId = getIntent().getStringExtra("groupId");
		initWidgits();
	}

	private void initWidgits() {
		frameHead3Text.setText("通讯录");

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		rightBtn.setText("确定");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// The letter index bar and the select-all row are hidden, so only the tabs, search box and
		// list are used here.
		letterSearchBar.setVisibility(View.GONE);
		selectAllView.setVisibility(View.GONE);

		// 用户类型: 1 学生, 2 老师, 3 家长
		switch (getLoginedUser().getUserType().getValue()) {
		case 2:
			// The cache key is a role prefix plus the account id, so each account and role keep
			// their own list. A null or empty cached list counts as a miss and triggers a fetch.
			List<Clazz> teaList = (List<Clazz>) CacheUtils.getObjectFromCache("teacher.addressbook" + getLoginedUser().getAccountId());
			if (Validators.isEmpty(teaList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				TeacherAddressBookTask task = new TeacherAddressBookTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						// The fetched list is cached before it is shown, so the next visit with
						// the same account skips the request.
						List<Clazz> resultList = (List<Clazz>) result.getObject();
						CacheUtils.setObjectToCache("teacher.addressbook" + getLoginedUser().getAccountId(), resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = teaList;
				setAdapter();
			}
			break;
		case 3:
			List<Clazz> parentList = (List<Clazz>) CacheUtils.getObjectFromCache("parent.addressbook" + getLoginedUser().getAccountId());
			if (Validators.isEmpty(parentList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				ParentAddressBookTask task = new ParentAddressBookTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						List<Clazz> resultList = (List<Clazz>) result.getObject();
						CacheUtils.setObjectToCache("parent.addressbook" + getLoginedUser().getAccountId(), resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = parentList;
				setAdapter();
			}
			break;
		case 1:
			List<Clazz> stuList = (List<Clazz>) CacheUtils.getObjectFromCache("student.addressbook" + getLoginedUser().getAccountId());
			if (Validators.isEmpty(stuList)) {
				Params params = new Params();
				params.setObject(getLoginedUser());
				StudentAddressBookTask task = new StudentAddressBookTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						List<Clazz> resultList = (List<Clazz>) result.getObject();
						CacheUtils.setObjectToCache("student.addressbook" + getLoginedUser().getAccountId(), resultList);
						classList = resultList;
						setAdapter();
					}
				});
				task.execute(params);
			} else {
				classList = stuList;
				setAdapter();
			}
			break;
		// Any other user type loads nothing, so no tabs appear and addressAdapter stays unset.
		default:
			break;
		}

		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				if (Validators.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter = new AddressAdapter(AddressBookActivity.this, getLoginedUser(), baseMenuDtoList, selectedUserList);
					addressListView.setAdapter(addressAdapter);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
				}

				// searchList 放置搜索结果
				List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
				// Matching is a case-sensitive substring test on name and phone, with null values
				// turned into empty strings. For example, the query "li" does not match the name
				// "Li Lei". Rows that are not SelectionMenuDto keep empty strings and match only
				// an empty query.
				for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
					String userName = "", userPhone = "";
					if (baseMenuDto instanceof SelectionMenuDto) {
						SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
						userName = StringUtils.defaultString(selectionMenuDto.getUser().getName());
						userPhone = StringUtils.defaultString(selectionMenuDto.getUser().getPhone());
					}
					if (userName.contains(s) || userPhone.contains(s)) {
						searchList.add(baseMenuDto);
					}
				}
				LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
				// An empty query matches every row, so this branch shows the whole tab again. With
				// no match the list is hidden and noResult is shown.
				if (searchList.size() > 0) {
					// 搜索有结果
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					// 显示搜索结果
					addressAdapter.notifyDataSetChanged(searchList);
				} else {
					noResult.setVisibility(View.VISIBLE);
					addressListView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the full tab list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});

		rightBtn.setOnClickListener(MulSelConfirmBtnListener);
	}

	/**
	 * 多选通讯录点击确定按钮的事件监听器
	 */
	View.OnClickListener MulSelConfirmBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The Set always holds the current user's own id plus each selected id, so a
			// duplicate, or picking oneself, adds no extra member. It is built before the empty
			// check but used only by the group paths.
			Set<String> memberAccountIds = new HashSet<String>();
			memberAccountIds.add(getLoginedUser().getAccountId());
			for (Iterator<EtohUser> iterator = selectedUserList.iterator(); iterator.hasNext();) {
				EtohUser user = iterator.next();
				memberAccountIds.add(user.getAccountId());
			}

			if (selectedUserList.isEmpty()) {
				ToastUtils.displayTextLong(AddressBookActivity.this, "请选择要发起聊天的用户");
			} else {
				// 保存选择的用户到etohUser表中
				etohUserDaoAdapter.addOrModifyEtohUsers(selectedUserList.toArray(new EtohUser[selectedUserList.size()]));

				// Exactly one selected user with no groupId means a one-to-one chat that needs no
				// network. One user with a groupId, or two or more users, takes the group path.
				if (selectedUserList.size() == 1 && StringUtils.isEmpty(groupId)) {// -------单聊
					EtohUser etohUser = selectedUserList.get(0);
					// 插入MsgList表
					msgListDaoAdapter.addMsgListIfNotExists(new MsgList(etohUser.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
					// 直接去聊天页面
					Intent intent = new Intent();
					intent.setClass(AddressBookActivity.this, ChatActivity.class);
					intent.putExtra("toType", ToType.USER.getValue());
					intent.putExtra("toId", etohUser.getAccountId());
					intent.putExtra("to.user", etohUser);
					startActivity(intent);
				} else {// ----------------------------群聊
					// Group actions need the message server. Without a network the user gets a
					// toast and nothing else happens; the dialog is not shown.
					if (!ContextUtils.hasNetwork(AddressBookActivity.this)) {
						ToastUtils.displayTextLong(AddressBookActivity.this, "请先连接WIFI或蜂窝网络");
						return;
					}

					// The dialog is shown on the main thread before the worker starts, and the
					// finally block posts its dismissal whatever the outcome.
					progressDlg.show();
					new Thread() {
						public void run() {
							try {
								if (StringUtils.isEmpty(groupId)) {// 新建群
									StringBuilder name = new StringBuilder();
									// The default group name is the single user's name for one
									// user. For two or more it is the first two names joined by 、
									// and followed by 等, so A, B and C become A、B等 and the later
									// names are left out.
									if (selectedUserList.size() == 1) {// 群名默认填写，单人用户名，多人，用户名、用户名等
										name.append(selectedUserList.get(0).getName());
									} else {
										name.append(selectedUserList.get(0).getName());
										name.append("、");
										name.append(selectedUserList.get(1).getName());
										name.append("等");
									}

									// Creation sends true, an empty group id, every member id
									// including the current user, and the default name. The call
									// blocks this worker until a reply arrives or the 6000 timeout
									// passes; a reply that is not a GroupCreateRespMessage is
									// ignored apart from closing the dialog.
									AbstractMessage resultMessage = MsgClient
											.getInstance()
											.sendMessage2WaitResponse(null,
													new GroupCreateMessage(true, "", new ArrayList<String>(memberAccountIds), name.toString()), 6000);
									if (resultMessage instanceof GroupCreateRespMessage) {
										GroupCreateRespMessage groupCreateRespMessage = (GroupCreateRespMessage) resultMessage;
										// On success the group, its member rows and a message list
										// entry are written in that order, all keyed by the id the
										// server returned, before the group chat opens.
										if (groupCreateRespMessage.isSuccess()) {// 成功
											// 1.插入或更新MsgGroup表
											msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(groupCreateRespMessage.getGroupId(), name.toString(),
													groupCreateRespMessage.getGroupMemberHash()));
											// 2.删除旧的群成员，再插入传入的群成员
											msgGroupMemberDaoAdapter.removeAndAddGroupMembers(groupCreateRespMessage.getGroupId(), memberAccountIds);
											// 3.插入MsgList表
											msgListDaoAdapter.addMsgListIfNotExists(new MsgList(groupCreateRespMessage.getGroupId(), ToType.GROUP.getValue(),
													getLoginedUser().getAccountId()));
											// 生成了新群，进入群聊天页面
											Intent intent = new Intent();
											intent.setClass(AddressBookActivity.this, ChatActivity.class);
											intent.putExtra("toType", ToType.GROUP.getValue());
											intent.putExtra("toId", groupCreateRespMessage.getGroupId());
											startActivity(intent);
										} else {
											ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
										}
									}
								} else {// 群邀新!
									// For an existing group the flag is false, groupId is sent,
									// and the name is left empty. memberAccountIds again includes
									// the current user.
									AbstractMessage resultMessage = MsgClient.getInstance()
											.sendMessage2WaitResponse(null,
													new GroupCreateMessage(false, groupId, new ArrayList<String>(memberAccountIds), ""), 6000);
									if (resultMessage instanceof GroupCreateRespMessage) {
										GroupCreateRespMessage groupCreateRespMessage = (GroupCreateRespMessage) resultMessage;
										if (groupCreateRespMessage.isSuccess()) {// 成功
											// 1.插入msgGroupMember表中尚不存在的成员
											msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(groupCreateRespMessage.getGroupId(), memberAccountIds);
											// 2.modifyTime
											msgListDaoAdapter.modifyModifyTime(groupCreateRespMessage.getGroupId(), ToType.GROUP.getValue(), getLoginedUser()
													.getAccountId(), new Date());
											// 关闭通讯录页面
											handler.post(new Runnable() {
												@Override
												public void run() {
													finish();
												}
											});
										} else {
											ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
										}
									}
								}
							} catch (TimeoutException e) {
								ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理超时,请稍后重试", handler);
							} finally {
								dismissProgressDlg();
							}
						}
					}.start();
				}
			}
		}
	};

	/**
	 * Posts the dismissal because callers may be on the worker thread, which cannot touch the
	 * dialog directly.
	 */
	private void dismissProgressDlg() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDlg.dismiss();
			}
		});
	}

	/**
	 * 获取 baseMenuDtoList
	 * 
	 * @param list
	 */
	private void getBaseMenuDtoList(List<EtohUser> list) {
		// Each call assigns a new list, which is why callers hand baseMenuDtoList to the adapter
		// again afterwards. Every row is built with false as its second argument.
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser etohUser : list) {
			baseMenuDtoList.add(new SelectionMenuDto(etohUser, false));
		}
	}

	/**
	 * 获取列表标签
	 * 
	 * @param classList
	 */
	private void getTab(List<Clazz> classList) {
		// Inflates one tab per class, in classList order, and the final copy of i gives each click
		// handler its index. Calling this again adds more tabs instead of replacing the existing
		// ones.
		for (int i = 0; i < classList.size(); i++) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			final TextView tabTextView = (TextView) linearLayout.findViewById(R.id.tabTextView);
			tabTextView.setText(classList.get(i).getName());
			final int id = i;
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching tabs rebuilds baseMenuDtoList from that class and passes the new
					// list to the adapter. Text already in keyWord is not applied again.
					setSelector(id);
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				}
			});
			txlTabs.addView(linearLayout);
			textViews.add(tabTextView);
		}
	}

	/**
	 * 选中列表标签
	 * 
	 * @param id
	 */
	public void setSelector(int id) {
		// Assumes textViews has one entry per class in the same order; with an empty classList
		// nothing happens. Example: id 1 of three tabs highlights tab 1, clears tabs 0 and 2, and
		// loads class 1's users.
		for (int i = 0; i < classList.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				getBaseMenuDtoList(classList.get(id).getUserList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// classList may be empty after a fetch. An empty row list is then used so the adapter
		// still gets a list.
		if (!Validators.isEmpty(classList)) {
			getBaseMenuDtoList(classList.get(0).getUserList());// 初始化加载第一个标签的联系人
		} else {
			getBaseMenuDtoList(new ArrayList<EtohUser>());
		}
		// 获取班级标签
		getTab(classList);
		// This loads class 0 again and highlights the first tab. It must come after getTab because
		// it indexes textViews.
		setSelector(0);// 默认选中
		addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList, selectedUserList);
		addressListView.setAdapter(addressAdapter);
	}

	@Override
	protected void onDestroy() {
		LogUtils.debug("AddressBookActivity onDestroy");
		super.onDestroy();
	}
}
