// Stand-in for the maker's cloud API: the server config's GGA timings, in seconds.
package com.qx.wz.pop.rpc.dto;

public class ServerConfig {
    private long userSetGGATime;
    private long sendGGASendTime;

    public long getUserSetGGATime() {
        return userSetGGATime;
    }

    public void setUserSetGGATime(long userSetGGATime) {
        this.userSetGGATime = userSetGGATime;
    }

    public long getSendGGASendTime() {
        return sendGGASendTime;
    }

    public void setSendGGASendTime(long sendGGASendTime) {
        this.sendGGASendTime = sendGGASendTime;
    }
}
