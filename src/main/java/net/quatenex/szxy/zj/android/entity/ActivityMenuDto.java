/*
 * Plain mutable holder that extends BaseMenuDto and carries a user, an activity Class object, an
 * Android Bundle and an account id. It has no logic of its own. Callers fill it through a
 * constructor or the setters and read it back through the getters, which return the stored
 * references as they are.
 */
package net.quatenex.szxy.zj.android.entity;

import android.os.Bundle;

public class ActivityMenuDto extends BaseMenuDto {

    private EtohUser    user;
    
    private Class<?>    activityClass;
    
    private Bundle      bundle;
    
    private String accountId;

    /*********************************************************
     ****************** getter setter start ******************
     *********************************************************/
    public ActivityMenuDto() {
    }
    
    /**
     * The three-argument constructor leaves accountId null, so that value has to be supplied
     * afterwards through setAccountId.
     */
    public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
        this.user = user;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public EtohUser getUser() {
        return user;
    }

    public void setUser(EtohUser user) {
        this.user = user;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
}
