/*
 * Shared singleton for message-list records; every method creates a fresh MsgListDaoAdapter and
 * delegates, so no list state is cached here.
 */
package net.quatenex.szxy.zj.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zj.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zj.android.entity.MsgList;

public class MsgListModel {

    private static final MsgListModel instance = new MsgListModel();
    
    @SuppressWarnings("unused")
    private Context context;
    
    private MsgListModel() {

    }

    public static MsgListModel instance(Context context) {
        // Each call with a different Context replaces the one held by the single instance, so the
        // last caller's Context wins.
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 根据唯一标识移除msgList
     */
    public void removeMsgListIfExists(String accountId, int type, String owner) {
        // A record is matched by the account id, type and owner together.
        new MsgListDaoAdapter().removeMsgListIfExists(accountId, type, owner);
    }

    public List<MsgList> getMsgLists(String owner) {
        return new MsgListDaoAdapter().getMsgLists(owner);
    }

    /**
     * 根据accountId移出msgList
     */
    public void removeAllMsgListByAcccountId(String owner) {
        new MsgListDaoAdapter().removeAllMsgListByAcccountId(owner);
    }
}
