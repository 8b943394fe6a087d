/*
 * Keeps the device's current connectivity as one of four type values and tells registered
 * callbacks when it changes. initialize registers a receiver for connectivity broadcasts on the
 * application context; each broadcast re-reads the active network, and callbacks hear only of a
 * real change.
 */
package com.zenrimex.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity. Net types: 1 wifi, 2 mobile, 3 ethernet, 0 none; callbacks hear of each
 * change.
 */
public class JCNet {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_ETHERNET = 3;

    /**
     * Single shared instance; its state lives between initialize and uninitialize.
     */
    private static final JCNet INSTANCE = new JCNet();
    private final List<JCNetCallback> mCallbacks = new ArrayList<>();
    private Context mContext;
    /**
     * The last type read; it starts as none and is kept after uninitialize.
     */
    private int mNetType = TYPE_NONE;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetType();
        }
    };

    public static JCNet getInstance() {
        return INSTANCE;
    }

    /**
     * A second initialize unregisters the old receiver first, so it is never registered twice; the
     * starting type is read without telling any callback.
     */
    void initialize(Context context) {
        if (mContext != null) {
            uninitialize();
        }
        mContext = context.getApplicationContext();
        mNetType = readNetType();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void uninitialize() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
    }

    public void addCallback(JCNetCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(JCNetCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Reads the connectivity again and tells the callbacks when the type changed. */
    void updateNetType() {
        int newType = readNetType();
        if (newType != mNetType) {
            int oldType = mNetType;
            mNetType = newType;
            // Walks a copy so a callback may remove itself while being told; going from wifi to
            // mobile calls onNetChange(2, 1).
            for (JCNetCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onNetChange(newType, oldType);
            }
        }
    }

    public boolean hasNet() {
        return mNetType != TYPE_NONE;
    }

    private int readNetType() {
        // Before initialize or after uninitialize the type reads as none.
        if (mContext == null) {
            return TYPE_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return TYPE_ETHERNET;
            // Any other connected network type maps to none, so hasNet reports false for it.
            default:
                return TYPE_NONE;
        }
    }
}
