/*
 * MESSAGE_UPDATE event carrying the conversation id and the single changed message, posted by
 * JCBridge from onMessageUpdate.
 */
package com.zenrimex.cloud.chat.JCEvent;

import com.zenrimex.cloud.wrapper.JCConversationMessageData;

public class JCMessageUpdateEvent extends JCEvent {
    public final long conversationId;
    public final JCConversationMessageData jcConversationMessageData;

    public JCMessageUpdateEvent(long conversationId, JCConversationMessageData message) {
        super(EventType.MESSAGE_UPDATE);
        this.conversationId = conversationId;
        this.jcConversationMessageData = message;
    }
}
