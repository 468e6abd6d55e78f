/*
 * Gives one shared access point for message-detail records. Each call hands its query or delete
 * straight to a new MsgDetailDaoAdapter, with records selected by target id, type and owner.
 */
package net.quatenex.szxy.zj.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.entity.MsgDetail;

public class MsgDetailModel {

    /**
     * Created eagerly at class load, so instance() never sees null and needs no locking to create
     * it.
     */
    private static final MsgDetailModel instance = new MsgDetailModel();
    @SuppressWarnings("unused")
    private Context context;

    private MsgDetailModel() {

    }

    public static MsgDetailModel instance(Context context) {
        // The shared instance keeps whichever Context was passed last, replacing the previous one
        // by reference.
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    public List<MsgDetail> getMsgDetails(String toId, int type, String owner) {
        return new MsgDetailDaoAdapter().getMsgDetails(toId, type, owner);
    }

    public void removeMsgsByToIdAndAccountId(String toId, int type, String owner) {
        new MsgDetailDaoAdapter().removeMsgsByToIdAndAccountId(toId, type, owner);
    }

    public void removeAllMsgDetailByAccountId(String accountId) {
        new MsgDetailDaoAdapter().removeAllMsgDetailByAccountId(accountId);
    }

    public List<MsgDetail> getMsgDetailsByAccountId(String owner) {
        return new MsgDetailDaoAdapter().getMsgDetailsByAccountId(owner);
    }

}
