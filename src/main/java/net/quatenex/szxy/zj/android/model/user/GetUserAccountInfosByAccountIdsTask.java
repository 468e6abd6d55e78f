/*
 * Runs the bulk account query as an AbstractTask, forwarding the execute arguments to
 * UserInfoHttpsModel.queryAccountsByAccountIds and returning its Result unchanged.
 */
package net.quatenex.szxy.zj.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.model.https.UserInfoHttpsModel;

public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {

    
    public GetUserAccountInfosByAccountIdsTask(Context context) {
        super(context);
    }

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean progressBar) {
        super(context, progressBar);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... params) {
        // params must hold a LoginedUser first and a String array second, passed as one argument;
        // any other shape throws ClassCastException or ArrayIndexOutOfBoundsException.
        return UserInfoHttpsModel.queryAccountsByAccountIds((LoginedUser)params[0], (String[])params[1]);
    }

}
