/*
 * Shows the members of a chat group as a grid of portraits with names plus a trailing add-user
 * cell, and offers clearing the group's chat history. initWidgits reads the group id and target
 * type from the intent, loads the distinct member account ids and their stored user records, and
 * builds a SimpleAdapter whose ViewBinder draws portraits for members that have a record. If some
 * members have no stored record, a worker thread fetches them and, when more records exist
 * afterwards, posts initWidgits again through the main-thread Handler so the grid is rebuilt.
 * Tapping a member opens UserDetailActivity; tapping the last cell opens AddressBookActivity for
 * the group.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.AlertDialogUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.model.user.UserModel;
import net.quatenex.szxy.zj.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.zj.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 用户组成员界面
 * 
 */
public class UserListActivity extends BaseActivity {

    /**
     * 用户参数
     */
    public static final String PARAM_USER_LIST = "user.list";




    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.userGroup)
    private GridView gridview;

    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();


    /**
     * Created with the activity on the main thread; used to rerun initWidgits and to dismiss the
     * progress dialog from worker threads.
     */
    private final Handler handler = new Handler();

    /**
     * Message details of the conversation, filled by the clear-history worker before the messages
     * are removed.
     */
    private List<MsgDetail> msgDetailList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("群组成员");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPress();
            }
        });

        // The target type defaults to the group type when the extra is missing; toId comes from
        // the "groupId" extra.
        final int toType = getIntent().getIntExtra("toType", ToType.GROUP.getValue());
        final String toId = getIntent().getStringExtra("groupId");// 当前（对方）聊天id


        // The HashSet drops duplicate account ids, so each member appears once; grid order follows
        // the set's iteration order, not the stored order.
        HashSet<String> memberSet = new HashSet<String>(
                msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
        final List<String> memberAccountIds = new ArrayList<String>();
        memberAccountIds.addAll(memberSet);
        LogUtils.debug("群组用户：" + memberAccountIds.size() + ";" + memberAccountIds.toString());
        // A member whose user record is not stored yet shows the default picture until the record
        // is fetched; then the grid is built again.
        final Map<String, EtohUser> userMap = etohUserDaoAdapter.getEtohUsers(memberAccountIds
                .toArray(new String[memberAccountIds.size()]));
        // Fewer records than ids means some members are unknown locally, e.g. 5 members with 3
        // stored users starts the fetch.
        if (userMap.size() < memberAccountIds.size()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] accountIds = memberAccountIds.toArray(new String[memberAccountIds.size()]);
                    // The fetch runs on this worker thread; the grid is rebuilt only if the stored
                    // count grew, e.g. from 3 to 5, so a fetch that adds nothing does not trigger
                    // another rebuild.
                    new UserModel(UserListActivity.this).addNotExistUserByAccountIds(getLoginedUser(), accountIds);
                    if (etohUserDaoAdapter.getEtohUsers(accountIds).size() > userMap.size()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initWidgits();
                            }
                        });
                    }
                }
            }).start();
        }

        final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // The image value is either a drawable resource id, bound by SimpleAdapter's default
        // handling, or the EtohUser itself, drawn by the ViewBinder below. For the logged-in user
        // the head icon from the login data is written into the record before display.
        for(String accountId : memberAccountIds) {
            final EtohUser user = userMap.get(accountId);
            HashMap<String, Object> item = new HashMap<String, Object>();
            if(user == null) {
                item.put("userImage", R.drawable.photo_default_imassgelist);
            } else if(getLoginedUser().getAccountId().equals(user.getAccountId())) {
                user.setHeadIconUrl(getLoginedUser().getHeadIcon());
                item.put("userImage", user);
            } else if(!Validators.isEmpty(user.getHeadIconUrl())) {
                item.put("userImage", user);
            } else {
                item.put("userImage", R.drawable.photo_default_imassgelist);
            }
            // Members without a record get an empty name; other names pass through cutOut with
            // length 8 and "..".
            item.put("userName", user == null ? "" : StringUtil.cutOut(user.getName(), 8, ".."));
            data.add(item);
        }
        // The add-user cell is appended last, so its position equals memberAccountIds.size(),
        // which the click listener relies on to tell it apart.
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("userImage", R.drawable.roominfo_add_btn_normal);
        item.put("userName", "添加用户");
        data.add(item);

        SimpleAdapter saImageItems = new SimpleAdapter(this, data, R.layout.user_item, new String[] {"userImage",
                "userName"}, new int[] {R.id.userImage, R.id.userName});
        gridview.setAdapter(saImageItems);

        // Only an ImageView paired with an EtohUser is handled here, loading its head icon URL
        // with the default picture passed as both fallback bitmaps; returning false leaves
        // resource ids and names to SimpleAdapter.
        saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if( (view instanceof ImageView) && (data instanceof EtohUser)) {
                    EtohUser etohUser = (EtohUser)data;
                    Bitmap defImg = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default_imassgelist);
                    AnBitmapUtilsFace.display((ImageView)view, etohUser.getHeadIconUrl(), defImg, defImg, true);
                    return true;
                }
                return false;
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                Intent intent = new Intent();
                // 加号
                if(position == memberAccountIds.size()) {
                    // This activity is finished before AddressBookActivity starts, so it is no
                    // longer on the back stack behind the address book.
                    intent.putExtra("groupId", toId);
                    intent.setClass(UserListActivity.this, AddressBookActivity.class);
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    // The tapped member's record goes under "user", the key UserDetailActivity
                    // reads; it is null for a member not yet stored.
                    bundle.putSerializable("user", (Serializable) userMap.get(memberAccountIds.get(position)));
                    intent.putExtras(bundle);
                    intent.setClass(UserListActivity.this, UserDetailActivity.class);
                }
                startActivity(intent);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel does nothing; on confirm the clearing runs on a worker thread behind a
                // progress dialog.
                AlertDialogUtils.displayAlert4Choice(UserListActivity.this, "提示", "清空当前聊天记录？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final ProgressDialog loadingDialog = ProgressDialogUtil.createAndShow(UserListActivity.this, "正在删除请稍后");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // Details are read before the removal call so the image
                                        // and voice files they refer to can still be located and
                                        // deleted afterwards.
                                        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser()
                                                .getAccountId(), toType, toId);
                                        MsgDetailModel.instance(UserListActivity.this).removeMsgsByToIdAndAccountId(getLoginedUser()
                                                .getAccountId(), toType, toId);
                                        // Image messages keep their file reference in getContent
                                        // and voice messages in getContentObj; other types have no
                                        // files to delete.
                                        for(MsgDetail msgDetail : msgDetailList) {
                                            if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                                                FileUtils.deleteDrawable(msgDetail.getContent());
                                            } else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                                                FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                            }
                                        }
                                    } catch (Exception e1) {
                                        // A failure is logged, and the finally block dismisses the
                                        // dialog through the handler whether or not clearing
                                        // succeeded.
                                        LogUtils.error(e1);
                                    } finally {
                                        ProgressDialogUtil.dismis(loadingDialog, handler);
                                    }
                                }
                            }).start();
                        }
                    }, "取消", null);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
