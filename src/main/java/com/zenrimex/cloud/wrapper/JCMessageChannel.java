package com.zenrimex.cloud.wrapper;

/**
 * Fetches from the cloud the messages of a conversation that arrived since a time.
 */
public class JCMessageChannel {

    public void refreshConversation(String serverUid, long updateTime) {
        throw new UnsupportedOperationException("[messaging]");
    }
}
