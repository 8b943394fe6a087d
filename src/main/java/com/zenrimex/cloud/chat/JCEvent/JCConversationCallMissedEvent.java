/*
 * CALL_MISSED event holding the removed call's item; JCBridge posts it when onCallRemove reports
 * missed.
 */
package com.zenrimex.cloud.chat.JCEvent;

import com.zenrimex.cloud.JCCallItem;

public class JCConversationCallMissedEvent extends JCEvent {
    public final JCCallItem item;

    public JCConversationCallMissedEvent(JCCallItem item) {
        super(EventType.CALL_MISSED);
        this.item = item;
    }
}
