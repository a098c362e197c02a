/*
 * Mutable bean returned by the manager's getRtcmAccount. The test expects the app key, device id
 * and device type to be present right after the manager is built. The NTRIP user name, password
 * and expire time stay null and 0 until an account has been acquired.
 */
package com.qx.wz.sdk.rtcm;

/**
 * The app's key, the device and, once acquired, the NTRIP account it uses.
 */
public class WzRtcmAccount {
    private String wzAppkey;
    private String wzDeviceID;
    private String wzDeviceType;
    private String wzNtripUserName;
    private String wzNtripPassword;
    /**
     * Holds the acquired account's expire time as the account service gave it; the test expects
     * exactly the value put into the NtripAccount.
     */
    private long expireTime;

    public String getWzAppkey() {
        return wzAppkey;
    }

    public void setWzAppkey(String wzAppkey) {
        this.wzAppkey = wzAppkey;
    }

    public String getWzDeviceID() {
        return wzDeviceID;
    }

    public void setWzDeviceID(String wzDeviceID) {
        this.wzDeviceID = wzDeviceID;
    }

    public String getWzDeviceType() {
        return wzDeviceType;
    }

    public void setWzDeviceType(String wzDeviceType) {
        this.wzDeviceType = wzDeviceType;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public String getWzNtripPassword() {
        return wzNtripPassword;
    }

    public void setWzNtripPassword(String wzNtripPassword) {
        this.wzNtripPassword = wzNtripPassword;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
