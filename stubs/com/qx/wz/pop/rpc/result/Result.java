// Stand-in for the maker's cloud API: a service's answer, code 0 for success.
package com.qx.wz.pop.rpc.result;

public class Result {
    private final int code;
    private final String message;

    public Result(int code, String message) {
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
