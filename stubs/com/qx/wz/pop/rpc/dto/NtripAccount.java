// Stand-in for the maker's cloud API: an NTRIP account as the account service hands it out.
package com.qx.wz.pop.rpc.dto;

public class NtripAccount {
    private final int id;
    private final String name;
    private final String password;
    private final long expireTime;
    private final boolean toExpire;

    public NtripAccount(int id, String name, String password, long expireTime, boolean toExpire) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.expireTime = expireTime;
        this.toExpire = toExpire;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isToExpire() {
        return toExpire;
    }
}
