// Stand-in for the maker's exception library: an error with a status code.
package com.qx.wz.exception;

public class WzException extends Exception {
    private final int code;

    public WzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
