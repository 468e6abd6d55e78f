/*
 * Links the local login-user and EtohUser tables with the server: it reads saved login users and
 * fills in EtohUser records that are missing locally by fetching them through SzxyHttpUtils.
 */
package net.quatenex.szxy.zj.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.zj.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;

public class UserModel {

    private final Context context;

    public UserModel(Context context) {
        this.context = context;
    }

    /**
     * 获取登录用户信息
     */
    public List<LoginUser> getLoginUsers(String orderBy) {
        return new LoginUserDaoAdapter().getLoginUsers(orderBy);
    }

    /**
     * 获取登录用户信息
     */
    public LoginUser getLoginUser(String accountId) {
        // Never returns null: with no matching row an empty LoginUser is returned, otherwise the
        // first row.
        List<LoginUser> loginUsers = getLoginUsers(accountId);
        if (loginUsers.isEmpty()) {
            return new LoginUser();
        }
        return loginUsers.get(0);
    }

    /**
     * 找出本地数据库中不存在的账号，从服务器取来存入本地
     */
    public void addNotExistUserByAccountIds(LoginedUser loginedUser, String... accountIds) {
        if (Validators.isEmpty(accountIds)) {
            return;
        }

        // Collecting into a set removes duplicate ids, e.g. "a","a","b" becomes {a, b}, so each id
        // is checked and fetched once.
        Set<String> notExistIds = new HashSet<String>();
        for (String accountId : accountIds) {
            notExistIds.add(accountId);
        }

        EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
        Set<String> existIds = etohUserDaoAdapter.getExistAccountIds(notExistIds.toArray(new String[notExistIds.size()]));
        // After removing the ids already stored locally, only the missing ones remain.
        notExistIds.removeAll(existIds);
        // The server is contacted only when something is missing; the null result otherwise skips
        // the write below.
        List<EtohUser> users = notExistIds.isEmpty() ? null : SzxyHttpUtils.queryAccounts(loginedUser, notExistIds.toArray(new String[notExistIds.size()]));
        if (!Validators.isEmpty(users)) {
            etohUserDaoAdapter.addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
        }
    }
}
