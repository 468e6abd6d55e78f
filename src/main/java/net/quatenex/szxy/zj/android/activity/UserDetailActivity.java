/*
 * Shows the profile of one user passed in the intent and lets the viewer open a chat with them.
 * onCreate inflates the layout, creates the main-thread Handler and then fills the screen from the
 * serialized user. Name and portrait are set at once, teacher groups arrive through GroupTask, and
 * account details come either from the object cache or from a worker thread that posts its result
 * back through the Handler. A fetched Account is cached under the user's account id, so a later
 * visit shows it without a network call. The message button saves the user and a conversation
 * entry locally before starting ChatActivity.
 */
package net.quatenex.szxy.zj.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.BaseListAdapter;
import net.quatenex.szxy.zj.android.asynctask.user.GroupTask;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.FriendDaoAdapter;
import net.quatenex.szxy.zj.android.db.FriendRequestDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.DetailDto;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.enums.UserType;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 用户详细信息界面
 * 
 */
public class UserDetailActivity extends BaseActivity {

    /**
     * 用户参数
     */
    public static final String PARAM_USER = "user";

    /**
     * 系统通讯录用户
     */
    public static final String TXL_USER = "txl.user";

    /**
     * 进入的类型
     */
    public static final String ENTRY_TYPE = "entry.type";

    /**
     * 仅仅显示信息
     */
    public static final String ENTRY_TYPE_JSUT_SHOW_INFO = "just.show.info";

    /**
     * Boolean extra; when true the message button is removed from the layout (GONE) after all
     * other setup, overriding the visibility chosen in setSendWeiXinBtn.
     */
    public static final String IS_HIDDEN_SEND_WEIXIN_BTN = "is.hidden.send.weixin.btn";

    private MsgClient msgClient;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.portraitImageView)
    private ImageView portraitImageView;
    @InjectView(R.id.t1)
    private TextView t1;
    @InjectView(R.id.t2)
    private TextView t2;
    @InjectView(R.id.msgBtn)
    private Button msgBtn;

    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
    private FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();

    /**
     * Replaced by the cached or fetched account; the empty instance only stands until one of them
     * arrives.
     */
    private Account account = new Account();
    /**
     * Created in onCreate on the main thread, so runnables posted from the account worker thread
     * run on the UI thread, where views may be changed.
     */
    private Handler handler;

    /**
     * User from the "user" extra; null when only the directory user was passed.
     */
    private EtohUser etohUser;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        handler = new Handler();
        initWidgits();
    }

    private void initWidgits() {
        // 顶部栏
        title.setText("详细资料");

        msgClient = MsgClient.getInstance();

        // The literal keys match TXL_USER and PARAM_USER. When both extras are present the "user"
        // one is applied second, so its name, details and click listener replace those set for the
        // directory user.
        EtohUser etohUserTxl = (EtohUser) getIntent().getSerializableExtra("txl.user");
        etohUser = (EtohUser) getIntent().getSerializableExtra("user");
        if(null != etohUserTxl) {
            setAccountInfo(etohUserTxl);
            setSendWeiXinBtn(etohUserTxl);
        }
        if(null != etohUser) {
            setAccountInfo(etohUser);
            setSendWeiXinBtn(etohUser);
        }

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPress();
            }
        });

        if(getIntent().getBooleanExtra(UserDetailActivity.IS_HIDDEN_SEND_WEIXIN_BTN, false)) {
            msgBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化发微信按钮
     */
    private void setSendWeiXinBtn(final EtohUser etohUser) {
        // The button is made invisible, keeping its space, when the profile is the logged-in
        // user's own or has no account id to chat with; the listener below is attached either way.
        if(StringUtil.equals(etohUser.getUserId(), getLoginedUser().getUserId())
                || Validators.isEmpty(etohUser.getAccountId())) {
            msgBtn.setVisibility(View.INVISIBLE);
        }
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // 触发聊天
                etohUserDaoAdapter.addOrModifyEtohUsers(etohUser);
                // The user record is saved first, and a conversation entry is added keyed by the
                // peer's account id, the USER target type and the viewer's account id, so the chat
                // screen has both available.
                msgListDaoAdapter.addMsgListIfNotExists(new MsgList(etohUser.getAccountId(), ToType.USER.getValue(),
                        getLoginedUser().getAccountId()));

                Intent intent = new Intent();
                intent.setClass(UserDetailActivity.this, ChatActivity.class);
                // ChatActivity receives the target type and the peer's account id under the keys
                // toType and toId.
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putExtra("toId", etohUser.getAccountId());
                UserDetailActivity.this.startActivity(intent);
            }
        });
    }

    private void setAccountInfo(final EtohUser etohUser) {
        // The portrait is loaded only for a non-null, non-empty URL; otherwise the layout's image
        // stays.
        if(etohUser.getHeadIconUrl() != null && !"".equals(etohUser.getHeadIconUrl())) {
            // 头像
            BitmapUtils.loadImg4Url(this, portraitImageView, etohUser.getHeadIconUrl());
        }
        t1.setText(etohUser.getName());

        // Teachers get their groups shown in t2 asynchronously, parents have t2 hidden, and any
        // other owner type leaves t2 as the layout defines it.
        if(etohUser.getOwnerType() == UserType.TEACHER.getValue()) {
            setTeacherGroup(etohUser);
        } else if(etohUser.getOwnerType() == UserType.PARENT.getValue()) {
            t2.setVisibility(View.GONE);
        }


        //尝试从缓存获取
        Object profileAccount = CacheUtils.getObjectFromCache("profile.account" + etohUser.getAccountId());
        // The cache key is "profile.account" plus the account id, e.g. account id "a12" gives
        // "profile.accounta12"; a hit skips both the network check and the request.
        if(profileAccount != null) {
            account = (Account) profileAccount;
            setListAdapter(account);
        } else if(!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请确认网络");
        } else {
            new Thread() {
                @Override
                public void run() {
                    // A temporary user carries the viewed account id together with the viewer's
                    // site configuration, so the request asks about the viewed account on the
                    // viewer's site.
                    LoginedUser loginedUserTemp = new LoginedUser();
                    loginedUserTemp.setAccountId(etohUser.getAccountId());
                    loginedUserTemp.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
                    loginedUserTemp.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());

                    // Blocking HTTP call made off the main thread; the result is handed to the
                    // Handler because views and adapters may only be changed on the UI thread.
                    final Result result = SzxyHttpUtils.getAccount(loginedUserTemp);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(result.isSuccess()) {
                                // Only a successful result is cached, so after a failure the next
                                // visit requests again; on failure the returned message is toasted
                                // instead.
                                account = (Account) result.getValue();
                                //缓存account
                                CacheUtils.setObjectToCache("profile.account" + etohUser.getAccountId(), account);
                                setListAdapter(account);
                            } else {
                                ToastUtils.displayTextShort(UserDetailActivity.this, result.getMessage());
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 加载教师的所在群组
     */
    private void setTeacherGroup(final EtohUser etohUser) {
        LoginedUser loginedUserTemp = new LoginedUser();
        loginedUserTemp.setAccountId(etohUser.getAccountId());
        loginedUserTemp.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
        loginedUserTemp.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
        // GroupTask runs with the same kind of temporary user; its callback reads the "groupsStr"
        // entry of the returned map and shows it in t2 after StringUtil.cutOut with length 15 and
        // "...".
        Params params = new Params(loginedUserTemp);
        GroupTask groupTask = new GroupTask(this, false);
        groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(final net.quatenex.szxy.zj.android.entity.Result dataResult) {
                HashMap<String, Object> groupMap = (HashMap<String, Object>) dataResult.getObject();
                String groupsStr = (String) groupMap.get("groupsStr");
                // An empty group string leaves t2 with its layout text.
                if(!Validators.isEmpty(groupsStr)) {
                    t2.setText("所在教师组：" + StringUtil.cutOut(groupsStr, 15, "..."));
                }
            }
        });
        groupTask.execute(new Params[]{params});
    }

    /**
     * Each row is inserted at index 0, so the display order is the reverse of the add order: 账号,
     * 性别, 邮箱, 手机.
     */
    private void setListAdapter(final Account account) {
        final ArrayList<DetailDto> list = new ArrayList<DetailDto>();
        list.add(0, new DetailDto("手机：", account.getPhone()));
        list.add(0, new DetailDto("邮箱：", account.getEmail()));
        list.add(0, new DetailDto("性别：", account.getSexStr()));
        list.add(0, new DetailDto("账号：", account.getUsername()));

        // Rows are display-only: the row button is disabled, the right icon hidden, and getCount
        // follows the local four-row list.
        listView.setAdapter(new BaseListAdapter(this) {
            @Override
            public void setupViewItem(final int position, final BaseListAdapter.ViewItem holder) {
                DetailDto dto = list.get(position);
                holder.getLeftTextView().setText(dto.getName());
                holder.getRightTextView().setText(dto.getValue());
                holder.getButton().setEnabled(false);
                holder.getRightIcon().setVisibility(View.INVISIBLE);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
