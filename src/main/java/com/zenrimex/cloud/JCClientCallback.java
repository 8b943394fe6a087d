package com.zenrimex.cloud;

/**
 * Client events, delivered on the client thread.
 */
public interface JCClientCallback {
    void onLogin(boolean result, @JCClient.ClientReason int reason);

    void onLogout(@JCClient.ClientReason int reason);

    void onClientStateChange(@JCClient.ClientState int state, @JCClient.ClientState int oldState);
}
