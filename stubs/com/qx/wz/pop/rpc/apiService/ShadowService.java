// Stand-in for the maker's cloud API (the cloud is not here): takes the track, writes it through Ulog.
package com.qx.wz.pop.rpc.apiService;

import com.pop.android.common.util.Ulog;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.Result;

public class ShadowService {

    public Result uploadTrack(Track track) {
        Ulog.d("ShadowService", "track " + track);
        return new Result(0, "ok");
    }
}
