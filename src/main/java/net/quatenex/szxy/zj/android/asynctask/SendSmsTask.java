/*
 * Hands the whole request to UserHttpModel.getAccountByUserId, passing the LoginedUser taken from
 * the first Params element and returning its Result unchanged.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.model.UserHttpModel;

public class SendSmsTask extends AbstractTask {
    public SendSmsTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // No parsing or error wrapping happens here; any Result or exception comes straight from
        // the model.
        return UserHttpModel.getAccountByUserId(loginedUser);
    }
}
