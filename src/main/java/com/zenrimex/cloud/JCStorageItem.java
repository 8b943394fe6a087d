package com.zenrimex.cloud;

/**
 * A file transfer: its state (0 waiting, 1 transferring, 2 finished, 3 failed) and its progress
 * in percent.
 */
public class JCStorageItem {
    private final int mState;
    private final int mProgress;

    public JCStorageItem(int state, int progress) {
        mState = state;
        mProgress = progress;
    }

    public int getState() {
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }
}
