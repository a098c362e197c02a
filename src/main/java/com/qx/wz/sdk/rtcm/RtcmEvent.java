/*
 * Mutable holder of one event; a new instance has code 0 and null extras.
 */
package com.qx.wz.sdk.rtcm;

import java.util.Map;

/**
 * An event for the cloud log: its code and extras.
 */
public class RtcmEvent {
    public int code;
    public Map<String, String> extras;
}
