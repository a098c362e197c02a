// Stand-in for the maker's common library: the kinds of SDK.
package com.pop.android.common.beans;

public enum WzSdkType {
    ANDROID_RTCM_SDK
}
