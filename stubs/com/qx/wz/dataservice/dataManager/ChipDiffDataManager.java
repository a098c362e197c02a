// Stand-in for the maker's cloud data service: totals flow bytes per type and writes every record through Ulog.
package com.qx.wz.dataservice.dataManager;

import android.content.Context;

import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.pop.android.common.util.Ulog;

import java.util.HashMap;
import java.util.Map;

public class ChipDiffDataManager {
    private static final String TAG = "ChipDiffDataManager";

    private final Map<String, Long> flowTotals = new HashMap<>();
    private volatile boolean closed;

    private ChipDiffDataManager() {
    }

    public static ChipDiffDataManager getChipDiffDataManager(Context context, String appKey, String appSecret,
                                                             String deviceId, long trackId, WzSdkType sdkType) {
        Ulog.d(TAG, "open appKey=" + appKey + " deviceId=" + deviceId + " trackId=" + trackId + " sdkType=" + sdkType);
        return new ChipDiffDataManager();
    }

    public synchronized void saveNetworkFlow(String deviceId, String type, int bytes, Map<String, String> extras) {
        if (closed) return;
        long total = flowTotals.merge(type, (long) bytes, Long::sum);
        Ulog.d(TAG, "flow " + type + " deviceId=" + deviceId + " bytes=" + bytes + " total=" + total + " extras=" + extras);
    }

    public void saveCloudLog(String code, String message, int level) {
        saveCloudLog(code, message, level, null);
    }

    public void saveCloudLog(String code, String message, int level, Map<String, String> extras) {
        if (closed) return;
        Ulog.d(TAG, "cloudLog " + code + " level=" + level + " message=" + message + " extras=" + extras);
    }

    public void saveLocation(WzOutLocation location) {
        if (closed) return;
        Ulog.d(TAG, "location " + location.getLatitude() + "," + location.getLongitude() + " time=" + location.getTime()
                + " extras=" + location.getExtraMap());
    }

    public synchronized void closeDataManager() {
        closed = true;
        Ulog.d(TAG, "closed, flow totals " + flowTotals);
    }
}
