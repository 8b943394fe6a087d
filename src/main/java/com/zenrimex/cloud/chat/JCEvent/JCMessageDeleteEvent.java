/*
 * MESSAGE_DELETE event carrying the conversation id and the single deleted message, posted by
 * JCBridge from onMessageDelete.
 */
package com.zenrimex.cloud.chat.JCEvent;

import com.zenrimex.cloud.wrapper.JCConversationMessageData;

public class JCMessageDeleteEvent extends JCEvent {
    public final long conversationId;
    public final JCConversationMessageData jcConversationMessageData;

    public JCMessageDeleteEvent(long conversationId, JCConversationMessageData message) {
        super(EventType.MESSAGE_DELETE);
        this.conversationId = conversationId;
        this.jcConversationMessageData = message;
    }
}
