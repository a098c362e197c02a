// Stand-in for the maker's cloud API: the device and app details that the SDK uploads.
package com.qx.wz.pop.rpc.dto;

public class Track {
    private final String text;

    public Track(String appKey, String deviceId, long trackId, long time, String sdkType, String sdkVersion,
                 String os, String osVersion, String model, String extra, String appInfo) {
        text = "appKey=" + appKey + " deviceId=" + deviceId + " trackId=" + trackId + " time=" + time
                + " sdkType=" + sdkType + " sdkVersion=" + sdkVersion + " os=" + os + " osVersion=" + osVersion
                + " model=" + model + " extra=" + extra + " appInfo=" + appInfo;
    }

    @Override
    public String toString() {
        return text;
    }
}
