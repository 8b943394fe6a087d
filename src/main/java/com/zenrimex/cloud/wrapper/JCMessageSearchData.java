package com.zenrimex.cloud.wrapper;

/**
 * The messages of one conversation that a search found: how many, and the last of them.
 */
public class JCMessageSearchData {
    private final JCConversationData mConversation;
    private final int mCount;
    private final JCConversationMessageData mLastMessageData;

    JCMessageSearchData(JCConversationData conversation, int count, JCConversationMessageData lastMessageData) {
        mConversation = conversation;
        mCount = count;
        mLastMessageData = lastMessageData;
    }

    public JCConversationData getConversation() {
        return mConversation;
    }

    public int getCount() {
        return mCount;
    }

    public JCConversationMessageData getLastMessageData() {
        return mLastMessageData;
    }
}
