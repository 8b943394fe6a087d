package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * The client thread is the main looper. A task posted from the main thread runs at once unless it
 * is asked to run asynchronously; every other task runs later on the main looper.
 */
class JCClientThreadImpl {
    private static final JCClientThreadImpl INSTANCE = new JCClientThreadImpl();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    static JCClientThreadImpl getInstance() {
        return INSTANCE;
    }

    void post(Runnable runnable) {
        post(runnable, false);
    }

    void post(Runnable runnable, boolean async) {
        if (!async && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
