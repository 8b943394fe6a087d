package com.zenrimex.cloud.wrapper;

/**
 * Completion of a cloud request, on the main thread: success, a code, and the result (a
 * conversation server uid, or a JCStorageItem for a transfer).
 */
public interface JCCompletionCallback {
    void onComplete(boolean success, int code, Object result);
}
