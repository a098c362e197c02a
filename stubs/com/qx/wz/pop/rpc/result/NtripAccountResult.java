// Stand-in for the maker's cloud API: the account service's answer.
package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.NtripAccount;

public class NtripAccountResult extends Result {
    private final NtripAccount data;

    public NtripAccountResult(int code, String message, NtripAccount data) {
        super(code, message);
        this.data = data;
    }

    public NtripAccount getData() {
        return data;
    }
}
