// Stand-in for the maker's common library: told when the network comes or goes.
package com.pop.android.common.util.network;

public interface NetworkChangedCallback {
    void onNetworkChanged(boolean state);
}
