// Stand-in for the maker's data service: the codes of its cloud log records.
package com.qx.wz.dataservice.common;

public enum CloudLogCode {
    NTRIP_ALREADY_CONNECT(3001, "NTRIP connected"),
    NTRIP_ICY_200_OK(3002, "NTRIP caster answered ICY 200 OK"),
    NTRIP_UNAUTHORIZED(3003, "NTRIP caster answered 401 Unauthorized"),
    NTRIP_FINILLY_CLOSE(3004, "NTRIP connection closed"),
    RTCM_SENDGGA(3005, "GGA sent"),
    RTCM_MAX_USER(3006, "NTRIP users at maximum"),
    RTCM_NO_USER(3007, "no NTRIP account"),
    RTCM_REQUESTMANYTIME(3008, "NTRIP account requested too many times"),
    SAVE_TRACK_FAILURE(3009, "track upload failed");

    private final int code;
    private final String msg;

    CloudLogCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
