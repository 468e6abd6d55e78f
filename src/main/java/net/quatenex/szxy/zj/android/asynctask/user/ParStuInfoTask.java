/*
 * Runs UserHttpModel.getParStuClassTeaInfo for the logged-in user wrapped in params[0] and returns
 * that Result unchanged. Request and parsing details live in the model.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

import android.content.Context;

import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.model.UserHttpModel;

public class ParStuInfoTask extends AbstractTask {

    public ParStuInfoTask(Context context, Boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        return UserHttpModel.getParStuClassTeaInfo(loginedUser);
    }

}
