// Stand-in for the maker's NTRIP library: what the NTRIP client reports.
package com.qx.wz.ntrip;

import com.qx.wz.exception.WzException;

public interface NtripChangedCallback {
    void onRtcmDatachanged(NtripSnippet ntripSnippet);

    void onStatusChanged(int code, String extras);

    void onErrorChanged(String extras, WzException e);

    void getGGA(String ggaData);
}
