// Stand-in for the maker's common library: its logger, here android.util.Log.
package com.pop.android.common.util;

import android.util.Log;

public class Ulog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
