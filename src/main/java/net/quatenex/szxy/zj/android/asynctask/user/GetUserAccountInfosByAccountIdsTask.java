/*
 * Looks up account records for a set of account ids by passing them to
 * UserInfoHttpsModel.queryAccountsByAccountIds and returning its Result unchanged. It extends the
 * generic bigapple AbstractTask, not the Params-based base class, so it takes raw Object
 * parameters.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;

import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.model.https.UserInfoHttpsModel;

/**
 * 根据账号id查询数据信息
 */
public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {

    public GetUserAccountInfosByAccountIdsTask(Context context) {
        super(context);
    }

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... params) {
        // Parameter order is fixed: the LoginedUser first, then a String[] of account ids. Any
        // other type fails the cast with ClassCastException.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String[] accountIds = (String[]) params[1];
        return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
    }
}
