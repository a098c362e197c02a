// Stand-in for the maker's cloud API (the cloud is not here): hands out the local stand-in services.
package com.qx.wz.pop;

import android.content.Context;

import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.apiService.ServerConfigService;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;

public class PopApiServiceFactory {
    private final ShadowService shadowService = new ShadowService();
    private final ServerConfigService serverConfigService = new ServerConfigService();
    private final SdkService sdkService = new SdkService();

    public static PopApiServiceFactory getInstance(Protocol protocol, String appKey, String appSecret, Context context) {
        return new PopApiServiceFactory();
    }

    public ShadowService getShadowService() {
        return shadowService;
    }

    public ServerConfigService getServerConfigService() {
        return serverConfigService;
    }

    public SdkService getSdkService() {
        return sdkService;
    }
}
