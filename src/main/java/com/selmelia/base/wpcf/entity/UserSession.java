/*
 * Holds one user's connection state: the MINA session, identifiers, the time the object was
 * created, and running send and receive totals. The counters are atomic so several threads can add
 * to them without a lock, and the removal stamp is volatile so a stamp set on one thread is seen
 * by others.
 */
package com.selmelia.base.wpcf.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

public class UserSession {

    private String deviceId; 

    /**
     * Zero until setRemovedTimeMillis stamps the current time; nothing here resets it.
     */
    private volatile long removedTimeMillis;
    /**
     * Set when the object is constructed.
     */
    private final Date loginDate = new Date();
    private final AtomicInteger sendCount = new AtomicInteger(0);
    private final AtomicInteger receiveCount = new AtomicInteger(0);

    private String userName;
    private String uuid;
    private IoSession session;

    public UserSession() {
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public long getRemovedTimeMillis() {
        return removedTimeMillis;
    }

    public void setRemovedTimeMillis() {
        this.removedTimeMillis = System.currentTimeMillis();
    }

    public int getSendCount() {
        return sendCount.get();
    }

    public void addSendCount(int sendCount) {
        this.sendCount.addAndGet(sendCount);
    }

    public int getReceiveCount() {
        return receiveCount.get();
    }

    public void addReceiveCount(int receiveCount) {
        this.receiveCount.addAndGet(receiveCount);
    }

    public Date getLoginDate() {
        // Returns a fresh Date so callers cannot change the stored time.
        return new Date(this.loginDate.getTime());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public IoSession getSession() {
        return session;
    }

    public void setSession(IoSession session) {
        this.session = session;
    }

    /**
     * Reads only the argument, not this instance, and carries over its session and uuid; the
     * result gets its own creation date and zero counters, with null user name and device id.
     */
    public UserSession copy(UserSession otherSession){
        UserSession user = new UserSession();
        user.setSession(otherSession.getSession());
        user.setUuid(otherSession.getUuid());
        return user;
    }
    
    /**
     * Clears only the session, user name and uuid; the device id, counters and timestamps are
     * kept.
     */
    public void dispose() {
        this.session = null;
        this.userName = null;
        this.uuid = null;
    }

}
