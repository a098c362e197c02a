/*
 * Callback pair: one receives a WzRtcmCode int and its message, the other each RTCM chunk as an
 * offset-and-count slice.
 */
package com.qx.wz.sdk.rtcm;

/**
 * Receives the manager's statuses (WzRtcmCode codes) and RTCM chunks.
 */
public interface WzRtcmListener {

    void onStatusChanaged(int code, String message);

    void onRtcmDatachanged(RtcmSnippet snippet);
}
