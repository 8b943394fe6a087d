/*
 * CALL_REMOVE event holding the removed call's item; JCBridge posts it when onCallRemove reports
 * not missed.
 */
package com.zenrimex.cloud.chat.JCEvent;

import com.zenrimex.cloud.JCCallItem;

public class JCConversationCallRemoveEvent extends JCEvent {
    public final JCCallItem item;

    public JCConversationCallRemoveEvent(JCCallItem item) {
        super(EventType.CALL_REMOVE);
        this.item = item;
    }
}
