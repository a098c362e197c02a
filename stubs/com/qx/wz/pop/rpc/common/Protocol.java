// Stand-in for the maker's cloud API: how its services are called.
package com.qx.wz.pop.rpc.common;

public enum Protocol {
    REST
}
