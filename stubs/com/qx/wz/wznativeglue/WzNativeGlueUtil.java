// Stand-in for the maker's native library, which is not here: reports its own version and a successful load.
package com.qx.wz.wznativeglue;

public class WzNativeGlueUtil {

    public static String getVersion() {
        return "stand-in-1.0";
    }

    public static boolean isLibLoadedSuccess() {
        return true;
    }
}
