/*
 * Session on one device: requestRtcmUpdate starts it, sendGGA reports position, removeUpdate
 * detaches a listener, and close ends it. Failures are thrown as WzException carrying WzRtcmCode
 * codes.
 */
package com.qx.wz.sdk.rtcm;

import java.util.Map;

/**
 * Gets NTRIP correction data (RTCM) for one device.
 */
public interface WzRtcmManager {

    void requestRtcmUpdate(WzRtcmListener listener, double lat, double lon, Map<String, String> extras) throws Exception;

    void sendGGA(double latitude, double longitude) throws Exception;

    void sendGGA(String gga) throws Exception;

    void removeUpdate(WzRtcmListener listener);

    WzRtcmAccount getRtcmAccount();

    void close();
}
