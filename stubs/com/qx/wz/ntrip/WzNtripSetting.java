// Stand-in for the maker's NTRIP library: the mount point and account that the NTRIP client uses.
package com.qx.wz.ntrip;

public class WzNtripSetting {
    final String mountPoint;
    final String format;
    String sdkType;
    String sdkVersion;
    String user;
    String password;
    private int ntripUserId;

    public WzNtripSetting(String mountPoint, String format) {
        this.mountPoint = mountPoint;
        this.format = format;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getNtripUserId() {
        return ntripUserId;
    }

    public void setNtripUserId(int ntripUserId) {
        this.ntripUserId = ntripUserId;
    }
}
