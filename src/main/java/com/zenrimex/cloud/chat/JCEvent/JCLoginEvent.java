/*
 * LOGIN event with the login outcome and reason code, exactly as JCBridge gets them from onLogin.
 */
package com.zenrimex.cloud.chat.JCEvent;

public class JCLoginEvent extends JCEvent {
    public final boolean result;
    public final int reason;

    public JCLoginEvent(boolean result, int reason) {
        super(EventType.LOGIN);
        this.result = result;
        this.reason = reason;
    }
}
