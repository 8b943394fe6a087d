package com.zenrimex.cloud;

/**
 * Call events, delivered on the client thread.
 */
public interface JCCallCallback {
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, @JCCall.CallReason int reason, String description);

    void onCallItemUpdate(JCCallItem item);
}
