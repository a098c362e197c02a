// Stand-in for the maker's account service, the purchase gate of a paid service: it answers "no available
// account" (unpaid) unless a test's own call to setAccount has stocked one.
package com.qx.wz.pop.rpc.apiService;

import com.qx.wz.pop.rpc.dto.NtripAccount;
import com.qx.wz.pop.rpc.result.NtripAccountResult;

public class SdkService {
    public static final int NO_AVAILABLE_ACCOUNT = 2004;

    private static volatile NtripAccount account;

    public static void setAccount(NtripAccount stocked) {
        account = stocked;
    }

    public NtripAccountResult acquireAccount(String deviceId, String deviceType) {
        NtripAccount stocked = account;
        if (stocked == null) {
            return new NtripAccountResult(NO_AVAILABLE_ACCOUNT, "no available account", null);
        }
        return new NtripAccountResult(0, "ok", stocked);
    }
}
