/*
 * MESSAGE_ADD event carrying a conversation id and the list of added messages. JCBridge posts one
 * such event per onMessageAdd batch.
 */
package com.zenrimex.cloud.chat.JCEvent;

import com.zenrimex.cloud.wrapper.JCConversationMessageData;

import java.util.List;

public class JCMessageAddEvent extends JCEvent {
    public final long conversationId;
    public final List<JCConversationMessageData> jcConversationMessageDataList;

    public JCMessageAddEvent(long conversationId, List<JCConversationMessageData> messages) {
        super(EventType.MESSAGE_ADD);
        this.conversationId = conversationId;
        this.jcConversationMessageDataList = messages;
    }
}
