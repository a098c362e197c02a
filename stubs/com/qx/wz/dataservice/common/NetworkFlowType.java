// Stand-in for the maker's data service: the directions of NTRIP traffic it counts.
package com.qx.wz.dataservice.common;

public enum NetworkFlowType {
    IN_NTRIP, OUT_NTRIP
}
