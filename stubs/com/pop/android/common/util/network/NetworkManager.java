// Stand-in for the maker's common library: the connectivity state, and a receiver that tells the callbacks of each change.
package com.pop.android.common.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkManager {
    private static NetworkManager instance;

    private final Context context;
    private final Set<NetworkChangedCallback> callbacks = new CopyOnWriteArraySet<>();

    private NetworkManager(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean available = isNetworkAvailable();
                for (NetworkChangedCallback callback : callbacks) {
                    callback.onNetworkChanged(available);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new NetworkManager(app);
        }
    }

    public static synchronized NetworkManager getIntance() {
        return instance;
    }

    public void registerCallback(NetworkChangedCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(NetworkChangedCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
