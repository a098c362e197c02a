/*
 * Formats one cloud-log event into a single Ulog debug line under the tag "CloudLogger". The
 * event's own tag comes first, so a reader can find the line by prefix, as the tests' awaitLog
 * does. The bound user id, app key, device id, SDK type, extras and message follow.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;

import com.pop.android.common.util.Ulog;

import java.util.Map;

/**
 * Writes events for the cloud log, with the bound NTRIP user, through Ulog (the cloud is not here).
 */
public class CloudLogger {
    /**
     * The field is volatile, so an id set by bindUser on one thread is seen by logEvent on
     * another.
     */
    private volatile int userId;
    private final String appKey;

    public CloudLogger(int userId, String appKey, String appSecret, Context context) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public void bindUser(int userId) {
        this.userId = userId;
    }

    public void logEvent(String deviceId, String tag, String message, Map<String, String> extras, String sdkType) {
        // Extras print through Map.toString, so Map.of("source", "app") shows as {source=app}, and
        // a null map shows as "null".
        Ulog.d("CloudLogger", tag + " user=" + userId + " appKey=" + appKey + " deviceId=" + deviceId
                + " sdkType=" + sdkType + " extras=" + extras + " message=" + message);
    }
}
