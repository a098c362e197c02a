/*
 * Pairs each status with the int that listeners receive in onStatusChanaged and that
 * WzException.getCode() returns, so callers compare ints against getCode() rather than enum
 * values. Codes from 1001 are the manager's own checks and NTRIP states; codes from 2001 are the
 * account service's answers.
 */
package com.qx.wz.sdk.rtcm;

/**
 * Status codes reported to listeners and thrown as WzException. The 200x codes are the ones that the
 * account service answers.
 */
public enum WzRtcmCode {
    /**
     * 1001 to 1004 are thrown by the WzRtcmManagerImpl constructor when that one argument is
     * empty; a null device type counts as empty too.
     */
    QXWZ_STATUS_NULL_APP_KEY(1001, "app key is empty"),
    QXWZ_STATUS_NULL_APP_SECRET(1002, "app secret is empty"),
    QXWZ_STATUS_NULL_DEVICE_ID(1003, "device id is empty"),
    QXWZ_STATUS_NULL_DEVICE_TYPE(1004, "device type is empty"),
    QXWZ_STATUS_SO_LOADED_FAILURE(1005, "native library not loaded"),
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1006, "listener is null"),
    /**
     * Thrown by the numeric sendGGA when no request has been made.
     */
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1007, "manager not initialized or not requesting"),
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1008, "manager already closed"),
    /**
     * Thrown for an empty GGA string even before any request is made.
     */
    QXWZ_STATUS_ILLEGAL_GGA(1009, "GGA is empty or has fewer than five fields"),
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1010, "network unavailable"),
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1011, "acquiring the NTRIP account failed"),
    /**
     * 1012 and 1015 follow once the caster accepts; 1014 answers a wrong password, and 1013
     * arrives when the connection fails.
     */
    QXWZ_STATUS_NTRIP_CONNECTED(1012, "NTRIP connected"),
    QXWZ_STATUS_NTRIP_DISCONNECTED(1013, "NTRIP disconnected"),
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1014, "NTRIP unauthorized"),
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1015, "NTRIP stream open"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(1016, "account will expire soon"),
    /**
     * With no account set, the test sees 2004 once for each request.
     */
    QXWZ_STATUS_ILLEGAL_APP_KEY(2001, "illegal app key"),
    QXWZ_STATUS_NTRIP_USER_MAX(2002, "NTRIP users at maximum"),
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2003, "account disabled"),
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2004, "no available account"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2005, "account expired");

    private final int code;
    private final String message;

    WzRtcmCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
