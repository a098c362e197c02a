/*
 * Holds one NTRIP account exactly as the account service returns it. Every field is final, so an
 * instance never changes after construction; getters expose the user name, password and expire
 * time.
 */
package com.qx.wz.sdk.rtcm;

/**
 * The NTRIP account acquired from the account service.
 */
public class NtripAccountInfo {
    private final int id;
    private final String userName;
    private final String password;
    private final long expireTime;
    private final boolean toExpire;

    public NtripAccountInfo(int id, String userName, String password, long expireTime, boolean toExpire) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.expireTime = expireTime;
        this.toExpire = toExpire;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
