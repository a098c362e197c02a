// Stand-in for the maker's cloud API: there is no config server here, so no config comes back.
package com.qx.wz.pop.rpc.apiService;

import com.qx.wz.pop.rpc.dto.ServerConfig;

public class ServerConfigService {

    public ServerConfig getServerConfig(String deviceId, String appKey, String sdkType) {
        return null;
    }
}
