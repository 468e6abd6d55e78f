package net.quatenex.szxy.zj.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.ChatActivity;
import net.quatenex.szxy.zj.android.activity.EtohMsgActivity;
import net.quatenex.szxy.zj.android.activity.EtohSentMsgActivity;
import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MessageDto;
import net.quatenex.szxy.zj.android.entity.MsgList;
import net.quatenex.szxy.zj.android.enums.MessageType;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.model.ModuleMiningModel;
import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;
import net.quatenex.weixinserver.entity.ToType;

/**
 * Backs the message home list: a role-dependent block of fixed module rows, followed by one row
 * per conversation in msgLists.
 */
public class ContentAreaAdapter extends BaseAdapter {

    private final Context context;
    private List<MessageDto> latestMsgList;
    private List<MsgList> msgLists;
    private final DelMshListener delMshListener;

    private final LoginedUser loginedUser;
    
    private final EtohUserDaoAdapter etohUserDaoAdapter;

    public ContentAreaAdapter(Context context, List<MessageDto> latestMsgList, List<MsgList> msgLists,
            DelMshListener delMshListener, LoginedUser loginedUser, EtohUserDaoAdapter etohUserDaoAdapter) {
        super();
        this.context = context;
        this.latestMsgList = latestMsgList;
        this.msgLists = msgLists;
        this.delMshListener = delMshListener;
        this.loginedUser = loginedUser;
        this.etohUserDaoAdapter = etohUserDaoAdapter;

    }

    /**
     * Row count is the fixed module rows for the user's role plus msgLists.size(). Each fixed
     * count here must equal the offset getView subtracts before msgLists.get(). If they differ,
     * the conversation rows shift or the lookup goes past the end of the list.
     */
    @Override
    public int getCount() {
        // Teacher roles are tested in the same order and with the same conditions as in getView.
        // Only the first matching branch counts, so reordering them changes which layout a
        // multi-role teacher gets.
        if (loginedUser.isTeacher()) {
            // Both sides of each ternary below give the same result, because adding a size of 0
            // changes nothing. For example, with 3 conversations a normal teacher gets 1 + 3 = 4
            // rows.
            if (loginedUser.isNormalTeacher()) {
                // 普通教师：同事留言、对话
                return (msgLists.size() == 0 ? 1 : 1 + msgLists.size());
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher() || loginedUser.isCourseChargeTeacher())) {
                // 年级负责人或学校管理员：同事留言、班级通知、对话
                return (msgLists.size() == 0 ? 2 : 2 + msgLists.size());
            } else if ((loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher())) {
                // 班主任：同事留言、班级通知、班级作业、日常表现、家校成绩、对话
                return (msgLists.size() == 0 ? 6 - 1 : 6 - 1 + msgLists.size());
            } else if ((!(loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()
                    || loginedUser.isClassChargeTeacher()) && loginedUser.isCourseChargeTeacher())) {
                // 任课教师：同事留言、班级作业、日常表现、家校成绩、对话
                return (msgLists.size() == 0 ? 5 - 1 : 5 - 1 + msgLists.size());
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
                // 年级负责人或学校管理员兼任课教师：同事留言、班级通知、班级作业、日常表现、家校成绩、对话
                return (msgLists.size() == 0 ? 6 - 1 : 6 - 1 + msgLists.size());
            } else if (loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
                // 班主任兼任课教师
                return (msgLists.size() == 0 ? 6 - 1 : 6 - 1 + msgLists.size());
            } else {
                // A teacher who matches none of the role branches gets an empty list, and that
                // includes their conversations.
                return 0;
            }

        } else if (loginedUser.isParent()) {
            // 家长：班级通知、班级作业、联系教师、家校成绩、对话
            return (msgLists.size() == 0 ? 8 - 4 : 8 - 4 + msgLists.size());
        } else if (loginedUser.isStudent()) {
            // 学生：班级通知、班级作业、家校成绩、对话
            return (msgLists.size() == 0 ? 5 - 2 : 5 - 2 + msgLists.size());
        }

        // Users who are neither teacher, parent nor student get only conversation rows.
        return (msgLists.size());
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter. Rows are built from the lists and role flags
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获取listview_weixin_item
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and the recycled convertView is ignored. Every
        // listener and icon below is set on a fresh view, so nothing from an earlier position
        // carries over.
        convertView = inflater.inflate(R.layout.listview_weixin_item, null);

        RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
        TextView unReadText = (TextView) convertView.findViewById(R.id.unReadText);
        TextView t1 = (TextView) convertView.findViewById(R.id.t1);
        TextView t2 = (TextView) convertView.findViewById(R.id.t2);
        TextView t3 = (TextView) convertView.findViewById(R.id.t3);

        // Fixed rows come first, and conversations start after them. The index into msgLists is
        // position minus the number of fixed rows for that role.
        if (loginedUser.isTeacher()) {
            if (loginedUser.isNormalTeacher()) {
                // 普通教师：同事留言、对话
                if (position == 0) {
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                } else {
                    // 对话
                    MsgList m = msgLists.get(position - 1);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    // Drops the first two characters of the formatted modify time to shorten the
                    // timestamp column.
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                }
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher() || loginedUser.isCourseChargeTeacher())) {
                // 年级负责人或学校管理员：同事留言、班级通知、对话
                if (position == 0) {
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                } else if (position == 1) {
                    // 班级通知
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE);
                } else {
                    // 对话
                    MsgList m = msgLists.get(position - 2);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                }
            } else if ((loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher())) {
                // 班主任：同事留言、班级通知、班级作业、日常表现、家校成绩、对话
                switch (position) {
                case 0:
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                    break;
                case 1:
                    // 班级通知
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE);
                    break;
                case 2:
                    // 班级作业
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");
                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK);
                    break;
                case 3:
                    // 日常表现
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_DAIRLY_PERFORMANCE);
                    break;
                case 4:
                    // 家校成绩
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");
                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, itemLayout, ModuleType.VIEW_SOCRE);
                    break;
                default:
                    // 对话
                    MsgList m = msgLists.get(position - 5);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                    break;
                }

            } else if ((!(loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()
                    || loginedUser.isClassChargeTeacher()) && loginedUser
                    .isCourseChargeTeacher())) {
                // 任课教师：同事留言、班级作业、日常表现、家校成绩、对话
                switch (position) {
                case 0:
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                    break;
                case 1:
                    // 班级作业
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");
                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK);
                    break;
                case 2:
                    // 日常表现
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_DAIRLY_PERFORMANCE);
                    break;
                case 3:
                    // 家校成绩
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");
                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, itemLayout, ModuleType.VIEW_SOCRE);
                    break;
                default:
                    // 对话
                    MsgList m = msgLists.get(position - 4);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                    break;
                }
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()) && !loginedUser
                    .isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
                // 年级负责人或学校管理员兼任课教师：同事留言、班级通知、班级作业、日常表现、家校成绩、对话
                switch (position) {
                case 0:
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                    break;
                case 1:
                    // 班级通知
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE);
                    break;
                case 2:
                    // 班级作业
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");
                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK);
                    break;
                case 3:
                    // 日常表现
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_DAIRLY_PERFORMANCE);
                    break;
                case 4:
                    // 家校成绩
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");
                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, itemLayout, ModuleType.VIEW_SOCRE);
                    break;
                default:
                    // 对话
                    MsgList m = msgLists.get(position - 5);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                    break;
                }
            } else if (loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
                // 班主任兼任课教师：同事留言、班级通知、班级作业、日常表现、家校成绩、对话
                switch (position) {
                case 0:
                    // 同事留言
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_COLLEAGUE_MESSAGE);
                    break;
                case 1:
                    // 班级通知
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, itemLayout, ModuleType.VIEW_NOTICE);
                    break;
                case 2:
                    // 班级作业
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");
                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, itemLayout, ModuleType.VIEW_HOMEWORK);
                    break;
                case 3:
                    // 日常表现
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                            ModuleType.VIEW_DAIRLY_PERFORMANCE);
                    break;
                case 4:
                    // 家校成绩
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");
                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, itemLayout, ModuleType.VIEW_SOCRE);
                    break;
                default:
                    // 对话
                    MsgList m = msgLists.get(position - 5);
                    t1.setText(m.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                    setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                    break;
                }
            }
        } else if (loginedUser.isParent()) {
            // 家长：班级通知、班级作业、联系教师、家校成绩、对话
            switch (position) {
            case 0:
                // 班级通知
                leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                t1.setText("班级通知");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, unReadText, itemLayout,
                        ModuleType.VIEW_NOTICE);
                break;
            case 1:
                // 作业
                leftIcon.setBackgroundResource(R.drawable.app_operation);
                t1.setText("班级作业");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, unReadText, itemLayout,
                        ModuleType.VIEW_HOMEWORK);
                break;
            case 2:
                // 联系教师
                leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                t1.setText("联系教师");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOTEACHERMESSAGE.getValue(), t2, t3, unReadText, itemLayout,
                        ModuleType.VIEW_CONTACT_TEACHER);
                break;
            case 3:
                // 家校成绩
                leftIcon.setBackgroundResource(R.drawable.app_score);
                t1.setText("家校成绩");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, unReadText, itemLayout, ModuleType.VIEW_SOCRE);

                break;
            default:
                // Four fixed rows, matching "8 - 4" in getCount.
                MsgList m = msgLists.get(position - 4);
                // ToType.valueOf throws IllegalArgumentException if getToType() is not an enum
                // constant name. setOnItemLayout below may replace this icon.
                if (ToType.USER == ToType.valueOf(m.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.photo_default_imassgelist);
                } else if (ToType.GROUP == ToType.valueOf(m.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.app_groups);
                }
                t1.setText(m.getName());
                TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                break;
            }
        } else if (loginedUser.isStudent()) {
            // 学生：班级通知、班级作业、家校成绩、对话
            switch (position) {
            case 0:
                // 班级通知
                leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                t1.setText("班级通知");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, unReadText, itemLayout,
                        ModuleType.VIEW_NOTICE);
                break;
            case 1:
                // 作业
                leftIcon.setBackgroundResource(R.drawable.app_operation);
                t1.setText("班级作业");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, unReadText, itemLayout,
                        ModuleType.VIEW_HOMEWORK);
                break;

            case 2:
                // 家校成绩
                leftIcon.setBackgroundResource(R.drawable.app_score);
                t1.setText("家校成绩");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, unReadText, itemLayout, ModuleType.VIEW_SOCRE);

                break;
            default:
                // Offset 3 matches the three fixed rows above.
                MsgList m = msgLists.get(position - 3);
                if (ToType.USER == ToType.valueOf(m.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.photo_default_imassgelist);
                } else if (ToType.GROUP == ToType.valueOf(m.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.app_groups);
                }
                t1.setText(m.getName());
                TextViewHtmlUtil.setTextByBqImg(context, t2, m.getLastMsg(), 40, 40);
                t3.setText(DateUtils.date2StringByMinute(m.getModifyTime()).substring(2));
                setOnItemLayout(itemLayout, leftIcon, "删除对话", unReadText, m);
                break;
            }
        }

        return convertView;
    }

    /**
     * Fills an inbox-style module row. It shows the sender and the trimmed content of a message of
     * msgType from latestMsgList. Tapping the row opens the inbox screen for that type.
     */
    private void setInBoxHasUnReadNumMsgItem(List<MessageDto> msgList, final int msgType, TextView t2, TextView t3, TextView unReadText,
            RelativeLayout itemLayout, final ModuleType moduleType) {
        boolean findTag = false;
        // There is no break, so if several entries share msgType, the last one in the list decides
        // the text, the time and the badge.
        for (MessageDto dto : latestMsgList) {
            if (dto.getMsgType() == msgType) {
                findTag = true;
                t2.setText(dto.getSenderName() + ":"
                        + StringUtil.cutOut(dto.getRealContent(), 40, "..."));
                t3.setText(dto.getSendTime().substring(2));
                // The badge is only changed when a matching message is found. Otherwise it keeps
                // the visibility from the inflated layout.
                if (dto.getUnReadMsgCount() > 0) {
                    unReadText.setVisibility(View.VISIBLE);
                    unReadText.setText(dto.getUnReadMsgCount() + "");
                } else {
                    unReadText.setVisibility(View.GONE);
                }
            }

        }
        // The placeholder text is set only when no message of this type exists. t3 is then left as
        // the layout provides it.
        if (!findTag) {
            t2.setText("还没有相关消息哦！");
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, EtohMsgActivity.class);
                // The message type goes to the target screen under the "etoh.msg.type" key. The
                // module visit is recorded after the activity is started.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("etoh.msg.type", msgType);
                context.startActivity(intent);
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    /**
     * Fills a sent-message module row. It shows the receiver rather than the sender and has no
     * unread badge. Tapping opens the sent-message screen.
     */
    private void setSentMsgItem(List<MessageDto> msgList, final int msgType, TextView t2, TextView t3, RelativeLayout itemLayout,
            final ModuleType moduleType) {
        boolean findTag = false;
        // As in the inbox variant, the last matching entry wins.
        for (MessageDto dto : msgList) {
            if (dto.getMsgType() == msgType) {
                findTag = true;
                t2.setText(dto.getReceiverName() + ":"
                        + StringUtil.cutOut(dto.getRealContent(), 40, "..."));
                t3.setText(dto.getSendTime().substring(2));

            }
        }
        if (!findTag) {
            t2.setText("还没有相关消息哦！");
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, EtohSentMsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("etoh.msg.type", msgType);
                context.startActivity(intent);
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    /**
     * Sets up a conversation row: its icon, the tap that opens the chat, the unread badge, and a
     * long-press dialog offering deletion.
     */
    private void setOnItemLayout(RelativeLayout itemLayout, final ImageView leftIcon, final String str, TextView unReadText,
            final MsgList m) {
        // Only USER conversations load a head icon. Any other type gets the group icon, which
        // replaces whatever icon the caller set.
        if (ToType.valueOf(m.getToType()) == ToType.USER) {
        	// The user is looked up by toId in the map returned by the DAO adapter, and the head
        	// icon URL is read from that entry.
        	String headIconUrl = etohUserDaoAdapter.getEtohUsers(m.getToId()).get(m.getToId()).getHeadIconUrl();
        	// When the URL is empty, no image is loaded and the icon already set stays in place.
        	if (!Validators.isEmpty(headIconUrl)) {
        		// A value that already starts with "http:" is used as given. Any other value is
        		// treated as a relative path and appended to the base image URL.
        		if (headIconUrl.startsWith("http:")) {
        			BitmapUtils.loadImg4Url(context, leftIcon, headIconUrl);
        		} else {
        			BitmapUtils.loadImg4Url(context, leftIcon, "http://res.selmelia.com/image/etoh2/headIcon" + headIconUrl);
        		}
        	}
        } else {
            leftIcon.setBackgroundResource(R.drawable.app_groups);
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The chat screen identifies the conversation by toType and toId.
                intent.putExtra("toType", m.getToType());
                intent.putExtra("toId", m.getToId());
                context.startActivity(intent);
                ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.VIEW_WEIXIN, loginedUser);
            }
        });
        // 设置未读消息数量
        if (m.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(m.getUnreadedNum() + "");
        } else {
            unReadText.setVisibility(View.GONE);
        }

        // 删除会话
        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The dialog title is the conversation name, and its single item is the label
                // passed in as str.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(m.getName());
                String[] items = new String[] { str };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 交由监听者删除该对话
                        delMshListener.deleteMsg(m);

                    }
                });
                builder.create().show();

                return true;
            }
        });
    }
    
    /**
     * Replaces both data lists before notifying, so the next getCount and getView calls read the
     * new data together.
     */
    public void notifyDataSetChanged(List<MsgList> msgLists, List<MessageDto> latestMsgList) {
        this.msgLists = msgLists;
        this.latestMsgList = latestMsgList;
        super.notifyDataSetChanged();
    }

    /**
     * 删除后刷新listView
     * @param msgLists
     */
    public void notifyDataSetChanged(List<MsgList> msgLists) {
        // Used after a deletion. Only the conversation rows change, and latestMsgList keeps its
        // earlier value.
        this.msgLists = msgLists;
        super.notifyDataSetChanged();
    }


    /**
     * 删除消息
     */
    public interface DelMshListener {
        /**
         * Called when the user picks the delete item for conversation m.
         */
        void deleteMsg(MsgList m);
    }
}
