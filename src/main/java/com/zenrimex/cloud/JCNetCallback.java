package com.zenrimex.cloud;

public interface JCNetCallback {
    /** Net types are those of JCNet: 1 wifi, 2 mobile, 3 ethernet, 0 none. */
    void onNetChange(int newState, int oldState);
}
