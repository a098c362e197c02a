// Stand-in for the maker's network library: where the NTRIP client connects (config type 1 forces the product's host).
package com.pop.android.net;

public class WzSdkSwitcher {
    private static final WzSdkSwitcher INSTANCE = new WzSdkSwitcher();

    private volatile int configType = 1;
    private volatile String default_host;
    private volatile int default_port;

    public static WzSdkSwitcher getInstance() {
        return INSTANCE;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public String getDefault_host() {
        return default_host;
    }

    public void setDefault_host(String default_host) {
        this.default_host = default_host;
    }

    public int getDefault_port() {
        return default_port;
    }

    public void setDefault_port(int default_port) {
        this.default_port = default_port;
    }
}
