// Stand-in for the maker's utility library: ids for tracks.
package com.qx.wz.util.internal;

import java.util.concurrent.atomic.AtomicLong;

public class CommonUtils {
    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

    public static long generateTrackId() {
        return LAST_ID.incrementAndGet();
    }
}
