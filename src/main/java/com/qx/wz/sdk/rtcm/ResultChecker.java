/*
 * Checks a service result before its data is used: it returns quietly only when the result is
 * present and its code is 0.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.rpc.result.Result;

/**
 * Turns a missing or failed service result into a WzException with the result's code and message.
 */
public class ResultChecker {

    public static void check(Result result) throws WzException {
        // A null result has no code of its own, so it is reported as -1 with "no result".
        if (result == null) {
            throw new WzException(-1, "no result");
        }
        // Any non-zero code, negative or positive, is passed through unmapped with the result's
        // own message.
        if (result.getCode() != 0) {
            throw new WzException(result.getCode(), result.getMessage());
        }
    }
}
