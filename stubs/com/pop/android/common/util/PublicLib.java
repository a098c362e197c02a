// Stand-in for the maker's common library: reads of the app's package and the phone; null when refused.
package com.pop.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PublicLib {

    public static int getVersionCode(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPhoneNum(Context context) {
        try {
            return context.getSystemService(TelephonyManager.class).getLine1Number();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getIMEI(Context context) {
        try {
            return context.getSystemService(TelephonyManager.class).getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getThrowableMsg(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
