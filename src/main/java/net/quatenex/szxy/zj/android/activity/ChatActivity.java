/*
 * Shows one conversation, with a single user or with a group as chosen by intent extras, and sends
 * text, inline image tags, gallery or camera pictures and recorded voice clips. History is read
 * from the local DAO adapters into msgDetailList, which an anonymous BaseAdapter draws. New
 * outgoing messages are stored, appended, queued in waitSendList and sent on a background thread
 * through MsgClient; the result is posted back through handler to mark them sent. Incoming
 * messages arrive as a broadcast carrying an id and are loaded from the database and appended on
 * the main thread. Sender profiles are cached in accountId2EtohUserMap and refetched in the
 * background once older than five minutes.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.entity.MsgGroup;
import net.quatenex.szxy.zj.android.helper.ChatActivityHelper;
import net.quatenex.szxy.zj.android.model.MediaRecorderModel;
import net.quatenex.szxy.zj.android.resourse.ImagesResource;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.szxy.zj.android.util.ImageContextUtils;
import net.quatenex.szxy.zj.android.util.ImageUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.MediaPlayerUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import net.quatenex.szxy.zj.android.view.RelativeLayout2;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;

/**
 * Activity for a single chat screen. The target is fixed for its lifetime by the PARAM_TO_TYPE and
 * PARAM_TO_ID extras read in initWidgits. onResume reloads everything from the database, so
 * in-memory list changes must also be written through the DAO adapters or they are lost on the
 * next resume.
 */
public class ChatActivity extends BaseActivity {
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.content)
    private EditText content;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.speakImg)
    private View speakImg;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar; 
    
    @InjectView(R.id.errorTextView)
    private TextView errorTextView;
    
    /**
     * Shared client obtained in initListener; it is used only from the per-message send threads
     * started by sendMessage.
     */
    private MsgClient msgClient;
    
    /**
     * Backing list of msgListAdapter. It is appended by sendMessage and by the broadcast
     * receiver's posted runnable, and onResume replaces it with a freshly loaded list.
     */
    private List<MsgDetail> msgDetailList;
    
    private BroadcastReceiver newMessageReceiver;
    
    /**
     * Created while the activity is constructed, which happens on the main thread, so every
     * runnable posted here may touch views; the send and user-update threads rely on it for that.
     */
    private final Handler handler = new Handler();
    
    /**
     * One player shared by clip playback in playVoice and by the length probe in getView. It is
     * reset after each clip so the next setDataSource call finds it idle, and it is released in
     * onDestroy.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    
    private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();
    
    /**
     * Outgoing messages whose send thread has not yet reported back. getView shows a spinner for
     * these and a resend button for any other unsent outgoing message; membership is tested with
     * contains, so MsgDetail equality decides the match.
     */
    private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();
    
    /**
     * Starts as the immutable empty map so lookups made before initWidgits fills it return null.
     * It is always replaced as a whole, never modified in place.
     */
    private Map<String, EtohUser> accountId2EtohUserMap = Collections.emptyMap();
    
    /**
     * Carries the int value of ToType; a missing extra reads as 0 and is passed to ToType.valueOf.
     */
    public static final String PARAM_TO_TYPE = "toType";
    public static final String PARAM_TO_ID = "toId";
    public static final String PARAM_TO_USER = "to.user";

    private String toId;
    private ToType toType;
    private EtohUser toUser;
    
    @InjectView(R.id.rightBtn)
    private Button toChatButton;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    
    @InjectView(R.id.rootLayout)
    private RelativeLayout2 rootLayout;
    /**
     * Mirrors the keyboard state reported by rootLayout so showSoftInput can skip requests that
     * would not change anything.
     */
    private boolean isKeyboardShowing = false;
    
    @InjectView(R.id.sendBtn1)
    private Button sendBtn1;
    @InjectView(R.id.sendBtn2)
    private Button sendBtn2;
    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;
    
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;
    @InjectView(R.id.voice_speak)
    private View voiceSpeakLayout;
    
    /**
     * Row image of the clip currently or last played, kept so playVoice can stop its animation
     * when a new clip interrupts it.
     */
    private ImageView lastPlayVoiceImage;
    
    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    
    
    
    private BaseAdapter msgListAdapter;

    /**
     * 时间内只更新一次
     */
    private static final int USER_UPDATE_BETWEEN_TIME = 5;
    
    /**
     * Restores the camera output URI saved in onSaveInstanceState. The camera screen may run long
     * enough for this activity to be recreated, and without the saved URI onActivityResult would
     * have no file to read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        
        if (savedInstanceState != null && savedInstanceState.containsKey("captureResultUri")) {
            result = new Result<Uri>(true, null, (Uri) savedInstanceState.getParcelable("captureResultUri"));
        }
        
        // Runs after setContentView, since it works with the layout's views straight away.
        initWidgits();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (result != null) {
            outState.putParcelable("captureResultUri", result.getValue());
        }
    }
    
    /**
     * Reads the target from the intent, wires listeners, marks messages read, loads history,
     * configures the header button and title for the target type, builds the list adapter,
     * registers the new-message receiver and sets up press-to-record on voiceBtn.
     */
    private void initWidgits() {
        voiceBtn.setText("按住    说话");
        
        toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        
        initListener();
        
        // Runs before getMsgDetails so the list loaded next already carries the updated read
        // flags. Voice messages are marked read separately, when their row is played.
        msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), toType.getValue(), toId);
        
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);
        
        // Single-user chat: the header button opens the partner's profile, and the title uses the
        // cached name until a refresh arrives.
        if(ToType.USER == toType) {
            // Returns a map keyed by account id, so the partner is looked up again by toId on the
            // next line.
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(toId);
            
            toUser = accountId2EtohUserMap.get(toId);
            
            toChatButton.setVisibility(View.VISIBLE);
            
            //头像进入聊天用户资料
            toChatButton.setBackgroundResource(R.drawable.btn_user_info);
            
            View.OnClickListener chatButtonListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserDetailActivity.class);
                    intent.putExtra("user", toUser);
                    intent.putExtra(PARAM_TO_TYPE, toType.getValue());
                    intent.putExtra("groupId", toId);
                    
                    startActivity(intent);
                }
            };
            
            toChatButton.setOnClickListener(chatButtonListener);
            
            final String tId = toId;
            
            if(toUser != null) title.setText(toUser.getName());
            
            // Refreshes when there is no cached profile or when update time plus five minutes lies
            // before now. Updated four minutes ago: the sum is still in the future, no refresh;
            // updated six minutes ago: the sum is past, so tryUpdateUser runs.
            if(toUser == null || DateUtils.addMinute(toUser.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date())) {
                tryUpdateUser(tId); 
            }
            
        }else if(ToType.GROUP == toType) {
            toChatButton.setVisibility(View.VISIBLE);
            
            //群发消息进入群成员列表
            if(ToType.USER == toType) {
                toChatButton.setBackgroundResource(R.drawable.btn_user_info);
            }else if(ToType.GROUP == toType) {
                toChatButton.setBackgroundResource(R.drawable.btn_to_chat_group);
            }
            
            View.OnClickListener chatButtonListener = new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserListActivity.class);
                    intent.putExtra(PARAM_TO_TYPE, toType.getValue());
                    intent.putExtra("groupId", toId);
                    
                    startActivity(intent);
                }
            };
            
            toChatButton.setOnClickListener(chatButtonListener);
            
            final String tId = toId;
            
            // Reads the group from the local database; its name becomes the title.
            MsgGroup group = msgGroupDaoAdapter.getGroup(tId);
            
            title.setText(group.getName());
            
            // Collects every account whose name or avatar may be drawn: current members plus
            // senders of incoming messages in the history, which may include accounts no longer
            // listed as members. The set removes duplicates.
            Set<String> set = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(tId));
            
            for(MsgDetail detail : msgDetailList) {
                if(!detail.isOut()) {
                    set.add(detail.getFromAccountId());
                }
            }
            
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers((String[])set.toArray(new String[set.size()]));
            
            // Drops from the set each account whose cached profile is less than five minutes old;
            // ids with no cached user are never in the map, so they stay. Example: A updated two
            // minutes ago is dropped, B updated seven minutes ago and C with no cache entry are
            // both fetched.
            for(Map.Entry<String, EtohUser> entity : accountId2EtohUserMap.entrySet()) {
                Date updateDate = entity.getValue().getUpdateTime();
                
                //未更新过的去查询
                if(DateUtils.addMinute(updateDate, USER_UPDATE_BETWEEN_TIME).after(new Date())) {
                    set.remove(entity.getKey());
                    continue;
                }
            }
            
            tryUpdateUser((String[])set.toArray(new String[set.size()]));
        }
        
        
        // Builds each row from msgDetailList by position; getItem and getItemId are not used by
        // the list. getView ignores convertView and inflates a new row every time, so each row's
        // listeners capture exactly that row's message.
        msgListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return msgDetailList.size();
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
            
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	final MsgDetail msgDetail = msgDetailList.get(position);
                // Incoming messages use the left-hand layout and outgoing ones the right-hand
                // layout.
                int layoutId = R.layout.msg_left_item;
                if(msgDetail.isOut()) {
                    layoutId = R.layout.msg_right_item;
                }
                
                View convertView2 = getLayoutInflater().inflate(layoutId, null);
                
                final ImageView newMsgView = (ImageView)convertView2.findViewById(R.id.newMsgView);
                ImageView iconImageView = (ImageView)convertView2.findViewById(R.id.icon);
                TextView time = (TextView)convertView2.findViewById(R.id.time);
                final TextView contentView = (TextView)convertView2.findViewById(R.id.content);
                final ImageView image = (ImageView)convertView2.findViewById(R.id.image);
                final ImageView imagePicView = (ImageView)convertView2.findViewById(R.id.image_pic);
                final View rowView = convertView2.findViewById(R.id.r1);
                
                final TextView voiceLenTextView = (TextView)convertView2.findViewById(R.id.vioce_length);
                
                // The time label is hidden when this message arrived less than a minute after the
                // one above it. Previous at 12:00:10 and this at 12:00:50 gives 40000 ms, hidden;
                // this at 12:01:20 gives 70000 ms, shown. The first row always shows its time.
                if(position > 0) {
                    MsgDetail beforeMsgDetail = msgDetailList.get(position-1);
                    
                    //一分钟之后的消息要显示时间
                    if(msgDetail.getReceiveTime().getTime()-beforeMsgDetail.getReceiveTime().getTime() < 60*1000) {
                        time.setVisibility(View.GONE);
                    }
                }
                
                time.setText(DateUtils.date2StringByMinute(msgDetail.getReceiveTime()));
                
                // In groups, incoming rows show the sender's cached name, or a placeholder when
                // the account has no cached profile yet.
                if(toType == ToType.GROUP && !msgDetail.isOut()) {
                    TextView nameView = (TextView)convertView2.findViewById(R.id.name);
                    
                    EtohUser etohUser = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                    String name = null;
                    
                    if(etohUser == null) {
                        name = "[未知]";
                    }else {
                        name = etohUser.getName();
                    }
                    
                    nameView.setText(name);
                    nameView.setVisibility(View.VISIBLE);
                }
                
                // Outgoing rows use the logged-in user's icon and incoming rows the sender's
                // cached icon; a null or empty URL leaves the layout's default image in place.
                if(msgDetail.isOut()) {
                    if(loginedUser.getHeadIcon() != null 
                            && !("").equals(loginedUser.getHeadIcon())) {
                        BitmapUtils.loadImg4Url(ChatActivity.this, iconImageView, loginedUser.getHeadIcon());
                    }
                }else {
                    EtohUser etohUser = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                    
                    if(etohUser != null && etohUser.getHeadIconUrl() != null 
                            && !("").equals(etohUser.getHeadIconUrl())) {
                        BitmapUtils.loadImg4Url(ChatActivity.this, iconImageView, etohUser.getHeadIconUrl());
                    }
                }
                
                // For an unsent outgoing message, a spinner means its send thread is still
                // running. Otherwise the resend button calls sendMessage with reSend true, which
                // queues the same object again without storing or appending it a second time.
                if(msgDetail.isOut() && !msgDetail.isSent()) {
                    final ProgressBar progressBar = (ProgressBar)convertView2.findViewById(R.id.progressBar);
                    final ImageButton resendBtn = (ImageButton)convertView2.findViewById(R.id.resendBtn);
                    
                    if(waitSendList.contains(msgDetail)) {
                        progressBar.setVisibility(View.VISIBLE);
                    }else {
                        resendBtn.setVisibility(View.VISIBLE);
                        
                        resendBtn.setOnClickListener(new View.OnClickListener() {
                            
                            public void onClick(View v) {
                                sendMessage(msgDetail, true);
                            }
                        });
                    }
                }
                
                // The new-message dot marks incoming messages not yet read; for voice rows it is
                // cleared when the clip is played.
                if(!msgDetail.isOut() && !msgDetail.isReaded()) {
                    newMsgView.setVisibility(View.VISIBLE);
                }
                
                if(MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                    // Text is drawn with its image tags replaced by pictures, with 40 and 40
                    // passed as the size.
                    TextViewHtmlUtil.setTextByBqImg(ChatActivity.this, contentView, msgDetail.getContent(), 40, 40);
                }else if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                    contentView.setVisibility(View.GONE);
                    
                    imagePicView.setVisibility(View.VISIBLE);
                    // For image messages contentObj holds a Drawable; onActivityResult sets it
                    // from the stored file for pictures sent from this screen.
                    imagePicView.setImageDrawable((Drawable)msgDetail.getContentObj());
                    
                    rowView.setOnClickListener(new View.OnClickListener() {
                        
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ChatActivity.this, ImageActivity.class);
                            // ImageActivity receives show type 3 plus the message id and target
                            // type, and uses them to locate the picture.
                            intent.putExtra("param.show.type", 3);
                            intent.putExtra("param.toType", toType.getValue());
                            intent.putExtra("param.msg.id", msgDetail.getId());
                            
                            startActivity(intent);
                        }
                    });
                }else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                    contentView.setVisibility(View.GONE);
                    
                    image.setVisibility(View.VISIBLE);
                    
                    image.setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing: R.drawable.chatfrom_voice_playing);
                    
                    rowView.setOnClickListener(new View.OnClickListener() {
                        
                        public void onClick(View v) {
                            // For voice messages contentObj holds the voice id, which also names
                            // the clip file in playVoice.
                            final String voiceId = (String)msgDetail.getContentObj();
                            
                            LogUtils.debug("VOICE_ID:" + voiceId);
                            
                            // Playing an unread incoming clip marks it read in the database and in
                            // memory and hides its dot, so the change survives both redraws and
                            // the reload in onResume.
                            if(!msgDetail.isOut() && !msgDetail.isReaded()) {
                                msgDetailDaoAdapter.modifyMsgReaded(voiceId);
                                
                                msgDetail.setReaded(true);
                                
                                newMsgView.setVisibility(View.INVISIBLE);
                            }
                            
                            playVoice(voiceId, image, msgDetail.isOut());
                        }
                    });
                    
                    voiceLenTextView.setVisibility(View.VISIBLE);
                    
                    // Probes the clip length through the shared player each time the row is built;
                    // the length, in the units MediaPlayerUtils returns, sets the label and the
                    // bubble width.
                    int len = MediaPlayerUtils.getVoiceLenght(mediaPlayer, (String)msgDetail.getContentObj());
                    
                    voiceLenTextView.setText(len +"\"");
                    
                    ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, convertView2, len);
                }
                
                // Builds the long-press menu. Index 0 is always delete, and unsent outgoing
                // messages also get resend. The switch cases below depend on the order this code
                // produces, so it must stay in step with them.
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    
                    public boolean onLongClick(View v) {
                        List<String> items = new ArrayList<String>();
                        items.add("删除信息");
                        
                        if(msgDetail.isOut() && !msgDetail.isSent()) {
                            items.add("重新发送");
                        }
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                        
                        // For text, copy must sit at index 1 so that case 1 copies and case 2
                        // resends. Unsent: [delete, resend] becomes [delete, resend, resend], then
                        // index 1 is set to copy, giving [delete, copy, resend]. Sent: [delete]
                        // becomes [delete, copy].
                        if(MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                            if(msgDetail.isOut() && !msgDetail.isSent()) {
                                items.add(items.get(1));
                                items.set(1, "复制信息");
                            }else {
                                items.add("复制信息");
                            }
                            
                            builder.setTitle(msgDetail.getContent());
                            builder.setItems(items.toArray(new String[0]),
                                    new DialogInterface.OnClickListener() {
                                        
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    // Deletes by message id from the database, then from
                                                    // the in-memory list, and redraws; both removals are
                                                    // needed because onResume reloads from the database.
                                                    msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                                    msgDetailList.remove(msgDetail);
                                                    msgListAdapter.notifyDataSetChanged();

                                                    break;
                                                
                                                case 1:
                                                    ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                                    
                                                    cmb.setText(msgDetail.getContent());
                                                    
                                                    break;
                                                    
                                                case 2:
                                                    sendMessage(msgDetail, true);
                                                    
                                                    break;
                                            default:
                                                break;
                                            }
                                        }
                                    });
                        }else if(MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                            builder.setTitle("[图片]");
                            builder.setItems(items.toArray(new String[0]),
                                    new DialogInterface.OnClickListener() {
                                        
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                            // Image and voice menus are [delete] or [delete,
                                            // resend], so case 1 here is always resend.
                                            case 0:
                                                // The content string keys both the database row and
                                                // the stored picture file; for pictures created in
                                                // onActivityResult it is the same value as the
                                                // message id.
                                                msgDetailDaoAdapter.removeMsg(msgDetail.getContent());
                                                
                                                FileUtils.deleteDrawable(msgDetail.getContent());
                                                
                                                msgDetailList.remove(msgDetail);
                                                msgListAdapter.notifyDataSetChanged();
                                                
                                                break;
                                                
                                            case 1:
                                                sendMessage(msgDetail, true);
                                                
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    });
                        }else if(MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                            builder.setTitle("[语音]");
                            builder.setItems(items.toArray(new String[0]),
                                    new DialogInterface.OnClickListener() {
                                        
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                            case 0:
                                                // The voice id keys both the database row and the
                                                // clip file, so the two are removed together.
                                                msgDetailDaoAdapter.removeMsg((String)msgDetail.getContentObj());
                                                
                                                FileUtils.deleteVoice((String)msgDetail.getContentObj());
                                                
                                                msgDetailList.remove(msgDetail);
                                                msgListAdapter.notifyDataSetChanged();
                                                
                                                break;
                                                
                                            case 1:
                                                sendMessage(msgDetail, true);
                                                
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    });
                        }
                        
                        builder.create().show();
                        
                        return true;
                    }
                });
                
                return convertView2;
            }
        };
        
        listView.setAdapter(msgListAdapter);
        // Posted so the selection is applied after the list has laid out its rows, scrolling to
        // the newest message.
        listView.post(new Runnable() {
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
			}
		});
        
        // Reacts to the app's new-message broadcast. Messages for other conversations are ignored
        // by comparing the toId extra; StringUtils.equals treats two nulls as equal.
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String toId2 = intent.getStringExtra("toId");
                
                if(!StringUtils.equals(toId2, toId)) return;
                
                final String id = intent.getStringExtra("id");
                
                final MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
                
                // Text and image messages count as read at once because they are on screen; voice
                // messages stay unread until played.
                if(msgDetail.getMsgType() == MsgType.TEXT.getValue() || msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
                    msgDetailDaoAdapter.modifyMsgReaded(id);
                    msgDetail.setReaded(true);
                }
                
                // The append and redraw are posted through handler so the adapter's list changes
                // on the main thread, and the scroll is posted again to run after the new row is
                // laid out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        msgDetailList.add(msgDetail);
                        msgListAdapter.notifyDataSetChanged();
                        
                        listView.post(new Runnable() {
                    		public void run() {
                    			listView.setSelection(listView.getAdapter().getCount() - 1);
                    		}
                    	});
                    }
                });
            }
        };
        
        // Unregistered in onDestroy; the field is set to null there so it is not unregistered
        // twice.
        registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));
        
        speakImg.setBackgroundResource(R.anim.chat_speak_playing);   
        
        // The cast requires the chat_speak_playing animation resource to produce an
        // AnimationDrawable background.
        final AnimationDrawable anim = (AnimationDrawable)speakImg.getBackground();  
        
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            // Swaps the progress bar for the speaking animation 500 ms after the recorder reports
            // it has started; onTooShort removes it so a short press does not start the animation
            // afterwards.
            private final Runnable delayed = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    
                    anim.start();
                }
                
            };
            
            public boolean onTouch(View v, MotionEvent event) {
                // Both checks run for every touch event. Returning true consumes the event, so
                // when either fails no recording starts.
                if(!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    
                    return true;
                }
                
                if(!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    
                    return true;
                }
                
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils.debug("down");
                    
                    voiceBtn.setText("松开    结束");
                    
                    voiceSpeakLayout.setVisibility(View.VISIBLE);
                    
                    progressBar.setVisibility(View.VISIBLE);
                    
                    // Stops any clip being played and resets the player so it is idle for the next
                    // playVoice call.
                    if(mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    
                    mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {
                        public void onRecordStarted() {
                            handler.postDelayed(delayed, 500);
                        }
                    });
                }else if(event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtils.debug("up");
                    
                    voiceBtn.setText("按住    说话");
                    
                    anim.stop();
                    
                    // onTooShort disables the button and shows the error text; both stay that way
                    // until onRecordStoped runs, which re-enables the button and hides the
                    // recording overlay.
                    mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {
                        @Override
                        public void onTooShort() {
                            voiceBtn.setEnabled(false);
                            
                            speakImg.setVisibility(View.INVISIBLE);
                            
                            errorTextView.setVisibility(View.VISIBLE);
                            
                            handler.removeCallbacks(delayed);
                            
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        
                        public void onRecordStoped(boolean result, String voiceId) {
                            voiceBtn.setEnabled(true);
                            
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            
                            if(result) {
                                // The voice id serves as both the message id and its content,
                                // tying the row, the database entry and the clip file together;
                                // contentObj carries it for playback and upload.
                                MsgDetail msgDetail = new MsgDetail(voiceId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                        MsgType.VOICE.getValue(),
                                        voiceId, new Date(), true, false, "");
                                
                                msgDetail.setContentObj(voiceId);
                                
                                sendMessage(msgDetail, false);
                            }
                        }
                    });
                }
                
                // Returning false lets the button's own touch handling, such as its pressed state,
                // continue.
                return false;
            }
        });
        
    }
    
    /**
     * Wires the header, the text and voice mode switches, keyboard handling, the send button, the
     * tool panel and its two grids. The message client is also obtained here, before any send can
     * happen.
     */
    private void initListener() {
        listView.setDividerHeight(0);
        
        msgClient = MsgClient.getInstance();

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        });
        
        // Tapping the text field opens the keyboard and closes the tool panel if it is showing.
        content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSoftInput(true);
				if(weixinTool.isShown()) {
					weixinTool.setVisibility(View.GONE);
				}
			}
		});
        
        // Switches to text mode: text field and send button visible, record button hidden, with
        // sendBtn2 offered to switch back. sendBtn2 below does the mirror image.
        sendBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBtn1.setVisibility(View.INVISIBLE);
				sendBtn2.setVisibility(View.VISIBLE);
				
				content.setVisibility(View.VISIBLE);
				
				voiceBtn.setVisibility(View.INVISIBLE);
				
				sendBtn.setVisibility(View.VISIBLE);
				
				hidenWeixinTool();	
				
				content.requestFocus();
				
				showSoftInput(true);
			}
		});
        
        sendBtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendBtn2.setVisibility(View.INVISIBLE);
                sendBtn1.setVisibility(View.VISIBLE);
                
                voiceBtn.setVisibility(View.VISIBLE);
                
                content.setVisibility(View.INVISIBLE);
                
                sendBtn.setVisibility(View.INVISIBLE);
                
                hidenWeixinTool();
                
                showSoftInput(false);
            }
        });
        
        // Any touch on the list closes the keyboard and the tool panel; returning false keeps
        // scrolling and row clicks working.
        listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showSoftInput(false);	
				hidenWeixinTool();
				return false;
			}
        });
        
        rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            public void onKeyBoardStateChanged(boolean isShow) {
                isKeyboardShowing = isShow;
            }
        });
        
        // Sends the typed text. StringUtils.isEmpty is true only for null or "", so
        // whitespace-only text is still sent. The field is cleared before the message is built
        // from the saved copy.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    
                    return;
                }
                
                String msgContent = content.getEditableText().toString();
                
                if(StringUtils.isEmpty(msgContent)) return;
                
                content.setText("");
                
                hidenWeixinTool();
                
                MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(), getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                        MsgType.TEXT.getValue(),
                        msgContent, new Date(), true, false, "");
                
                sendMessage(msgDetail, false);
            }
        });
        
        // Toggles the tool panel, and only with a network connection and an SD card, since
        // pictures and clips are stored as files.
        sendBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSoftInput(false);
				if(!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    
                    return;
                }
                
                if(!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    
                    return;
                }
                
                // The panel becomes GONE through hidenWeixinTool or grid positions 0 and 1, each
                // of which leaves the tool grid as the visible grid, so showing the panel reopens
                // that grid.
                if(weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();
                }else {
                    hidenWeixinTool();
                }
                
                
            }
		});
        
        weixinToolGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getWeiXinToolImages()));
        
        weixinToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens the gallery and position 1 the camera; both hand off to
				// onActivityResult through the request codes. Position 2 swaps in the image-tag
				// grid and switches the bar to text mode.
				switch (position) {
					case 0:
						weixinTool.setVisibility(View.GONE);
						
						ImageContextUtils.getMediaStoreImage(ChatActivity.this, REQUEST_LOAD_IMAGE);
						
						break;
					
					case 1:
						weixinTool.setVisibility(View.GONE);
						
						// The camera call returns the output URI; it is kept in result because the
						// camera reply does not carry it back, and it is saved across recreation.
						result = ImageContextUtils.getImageFromCamera(ChatActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
						
						break;
						
					case 2:
						weixinToolGridView.setVisibility(View.GONE);
						
						weixinBgGridView.setVisibility(View.VISIBLE);
						
						weixinBgGridView.setAdapter(new WeixinImageAdapter(ChatActivity.this, ImagesResource.getBgImages()));
						
						weixinTool.setBackgroundColor(Color.WHITE);
						
						sendBtn1.setVisibility(View.INVISIBLE);
		                sendBtn2.setVisibility(View.VISIBLE);
		                
		                content.setVisibility(View.VISIBLE);
		                voiceBtn.setVisibility(View.INVISIBLE);
		                sendBtn.setVisibility(View.VISIBLE);
				
		                content.requestFocus();
						break;
					default:
						break;
				}
			}
		});
        
        weixinBgGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getBgImages()));
        
        weixinBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is left-padded with zeros to two characters, 7 giving 07, and
				// that key selects both the resource id and the tag text.
				String key = StringUtil.addStringLeft(String.valueOf(position), "0", 2);
				
				int resId = ImagesResource.getWeiXinToolImages2ResidMap().get(key);
				String replaceTxt = StringUtil.getImgTag(key);
				// The tag text is inserted as a span showing the picture at the cursor, so the
				// sent text contains the tag, which the receiving row turns back into a picture.
				SpannableString spannableString  = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ChatActivity.this, replaceTxt, resId);
				
	            content.getEditableText().insert(content.getSelectionStart(), spannableString);
			}
		});
    }
    
    
    /**
     * 播放语音
     * 
     * @param voiceId
     * @param image
     */
    private void playVoice(final String voiceId, final ImageView image, final boolean isOut) {
        // Only one clip plays at a time. Stopping is followed by reset because MediaPlayer accepts
        // setDataSource only in its idle state, and the previous row's icon goes back to the
        // static drawable.
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            
            if(lastPlayVoiceImage != null) {
                AnimationDrawable tmpAnim = (AnimationDrawable)lastPlayVoiceImage.getBackground();
                 
                tmpAnim.stop();
                
                lastPlayVoiceImage.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing: R.drawable.chatfrom_voice_playing);
            }
        }
        
        try {
            // The clip file is located by voice id under the voice directory with the svf
            // extension, the same name used when deleting it.
            mediaPlayer.setDataSource(Constants.VOICE_PATH + voiceId + ".svf");
            
            // prepare blocks until the file is ready, so start follows directly; the row icon
            // switches to the playing animation only once playback has begun.
            mediaPlayer.prepare();
            mediaPlayer.start();
            
            image.setBackgroundResource(isOut ? R.anim.chatto_voice_playing: R.anim.chatfrom_voice_playing);
            
            final AnimationDrawable anim = (AnimationDrawable)image.getBackground();
            anim.start();
            
            lastPlayVoiceImage = image;
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
                // On completion the player is reset so the next clip can set a data source, and
                // the row returns to its static icon.
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    
                    anim.stop();
                    
                    image.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing: R.drawable.chatfrom_voice_playing);
                }
            });
        }catch (Exception e) {
            // Any failure from setting the source, preparing or starting is logged and the player
            // is reset, leaving it idle for the next attempt.
            LogUtils.error("", e);
            
            mediaPlayer.reset();
        }
    }
    
    /**
     * 异步更新用户信息
     */
    private void tryUpdateUser(final String... aIds) {
        // Fetches the given accounts from the server on a new thread, stores them through
        // addOrModifyEtohUsers, and for single-user chats posts the first returned user's name to
        // the title. accountId2EtohUserMap is not changed here; updated group names show once
        // onResume rebuilds the map.
        new Thread() {
            @Override
            public void run() {
                final List<EtohUser> users = SzxyHttpUtils.queryAccounts(getLoginedUser(), aIds);
                
                if(!Validators.isEmpty(users) && etohUserDaoAdapter != null) {
                    etohUserDaoAdapter.addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
                    
                    if (toType == ToType.USER) {
                    	handler.post(new Runnable() {
                    		@Override public void run() {
                    			title.setText(users.get(0).getName());
                    		}
                    	});
                    }
                }
            }
        }.start(); 
    }

    /**
     * 显示或隐藏键盘<br>
     * （当键盘的显示和指定的状态不同时，显示或隐藏键盘）
     * 
     * @param isShow
     */
    public void showSoftInput(boolean isShow) {
        if(isShow == isKeyboardShowing) return; //与当前状态相同不改变键盘状态
        
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if(isShow) {
            // SHOW_IMPLICIT and HIDE_NOT_ALWAYS are the input method's weakest request flags.
            // Hiding uses the window token from the decor view, so it works whichever view has
            // focus.
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        }else {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Request codes passed to the gallery and camera calls and matched again in onActivityResult.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    /**
     * Output URI of the pending camera capture, written by the camera grid item, read in
     * onActivityResult and saved in onSaveInstanceState.
     */
    private Result<Uri> result;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Camera reply: the captured file is read through the saved URI, written as IMAGE_PATH
        // plus a new id plus .jpg with 900 and 900 as the size arguments, and sent as an image
        // whose content is that id.
        if(requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
            if (resultCode == RESULT_OK) {
                try {
                    final String id = UUIDUtils.createId();
                    
                    final String fileName = Constants.IMAGE_PATH+id + ".jpg";
                    
                    InputStream in = ChatActivity.this.getContentResolver().openInputStream(result.getValue());
                    
                    LogUtils.debug("in.size():" + in.available());
                    
                    ImageUtils.changeOppositeSize(in, fileName, 900, 900);
                    
                    MsgDetail msgDetail = new MsgDetail(id, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                            MsgType.IMAGE.getValue(),
                            id, new Date(), true, false, "");
                    // Loads the Drawable from the file just written, so the new row can show the
                    // picture right away.
                    msgDetail.setContentObj(FileUtils.getDrawable(msgDetail.getContent()));
                    
                    sendMessage(msgDetail, false);
                }catch (Exception e) {
                    LogUtils.error("", e);
                }
                
                //删除临时文件
                new File(result.getValue().getPath()).delete();
            }
            
            // Camera replies return here whatever the result code, so they never reach the gallery
            // handling below.
            return;
        }
        
        // Gallery reply: a cancelled pick, a missing Intent or a different request code does
        // nothing.
        if(requestCode != REQUEST_LOAD_IMAGE || data == null || resultCode != RESULT_OK) return;
        
        Uri selectedImage = data.getData();
        
        final String newId = UUIDUtils.createId();
        
        final String fileName = Constants.IMAGE_PATH+newId + ".jpg";
        
        try {
            InputStream in = this.getContentResolver().openInputStream(selectedImage);
            
            LogUtils.debug("in.size():" + in.available());
            
            ImageUtils.changeOppositeSize(in, fileName, 900, 900);
        }catch (IOException e) {
            LogUtils.error("", e);
        }
        
        // As in the camera branch, the new id is the message id, the content and the file name,
        // which is how the image delete menu and sendMessage find the file.
        MsgDetail msgDetail = new MsgDetail(newId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                MsgType.IMAGE.getValue(),
                newId, new Date(), true, false, "");
        msgDetail.setContentObj(FileUtils.getDrawable(msgDetail.getContent()));
        
        sendMessage(msgDetail, false);
    }
    
    /**
     * 添加一个要发送的消息项，同时更新相关信息，并开始消息发送。
     *
     * @param msgDetail
     * @param reSend
     */
    private void sendMessage(final MsgDetail msgDetail, final boolean reSend) {
        if(!reSend) {
            msgDetailDaoAdapter.addDetails(msgDetail);
            
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser().getAccountId(), new Date());
            
            msgDetailList.add(msgDetail);
        }
        
        waitSendList.add(msgDetail);
        
        msgListAdapter.notifyDataSetChanged();
        
        // Only new messages scroll to the bottom; a resend leaves the list where the user
        // long-pressed.
        if(!reSend) {
        	listView.post(new Runnable() {
        		public void run() {
        			listView.setSelection(listView.getAdapter().getCount() - 1);
        		}
        	});
        }
        
        new Thread() {
            @Override
            public void run() {
                try {
                    String fileExtName = "";
                    
                    byte[] contentBytes = null;
                    
                    // Encodes the payload by type: text as UTF-8 bytes with no extension, images
                    // as the stored jpg keyed by content, voice as the svf clip keyed by the id in
                    // contentObj.
                    if(msgDetail.getMsgType() == MsgType.TEXT.getValue()) {
                        fileExtName = "";
                        
                        contentBytes = StringUtil.getBytes(msgDetail.getContent(), "utf-8");
                    }else if(msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
                        fileExtName = "jpg";
                        
                        contentBytes = FileUtils.getDrawableBytes(msgDetail.getContent());
                    }else if(msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
                        fileExtName = "svf";
                        
                        contentBytes = FileUtils.getVoiceBytes((String)msgDetail.getContentObj());
                    }
                    
                    FromClientMsgMessage orgMessage = new FromClientMsgMessage(getLoginedUser().getAccountId(), toType, toId,
                            MsgType.valueOf(msgDetail.getMsgType()), contentBytes, fileExtName);
                    
                    // The message is split into a series of smaller messages that the client sends
                    // as a group; its single boolean result says whether the whole series went
                    // through.
                    AbstractMessage[] messages = AbstractMessage.splitBigMessage(orgMessage);
                    
                    final boolean result = msgClient.sendSplitedMessages(null, null, messages);
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread. The message always leaves waitSendList, so
                            // after a failure its row shows the resend button instead of the
                            // spinner.
                            waitSendList.remove(msgDetail);
                            
                            if (result) {
                                msgDetail.setSent(true);
                                
                                // Also marks the equal entry in msgDetailList, since onResume may
                                // have replaced the list with freshly loaded objects that the
                                // adapter draws instead of this one.
                                for (MsgDetail msgDetail2 : msgDetailList) {
                                    if (msgDetail2.equals(msgDetail)) {
                                        msgDetail2.setSent(true);
                                        break;
                                    }
                                }
                                if (msgDetailDaoAdapter != null) {
                                    // Writing the sent flag to the database keeps the row marked
                                    // sent after the next reload.
                                    msgDetailDaoAdapter.modifyMsgSent(msgDetail.getId());
                                }
                            }
                            
                            msgListAdapter.notifyDataSetChanged();
                        }
                    });
                }catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        }.start();
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initWidgits, so broadcasts no longer touch this
        // screen.
        if(newMessageReceiver != null) {
            unregisterReceiver(newMessageReceiver); 
            newMessageReceiver = null;
        }
        
        // Frees the shared player's native resources; it cannot be used after this call.
        mediaPlayer.release();
        
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);
        
        // Group chats rebuild the sender map from members and incoming senders, the same way as
        // initWidgits but without scheduling a server refresh.
        if(toType == ToType.GROUP) {
            Set<String> set = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
            
            for(MsgDetail detail : msgDetailList) {
                if(!detail.isOut()) {
                    set.add(detail.getFromAccountId());
                }
            }
            
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers((String[])set.toArray(new String[set.size()]));
        }
        
        msgListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Closes the panel and restores its default state: tool grid shown, image-tag grid hidden and
     * the background drawable back in place of the white set by grid position 2.
     */
    private void hidenWeixinTool() {
    	weixinTool.setVisibility(View.GONE);
    	
    	weixinToolGridView.setVisibility(View.VISIBLE);
    	weixinBgGridView.setVisibility(View.GONE);
    	
    	weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
    }
    private void showWeixinTool() {
    	weixinTool.setVisibility(View.VISIBLE);
    }
}
