/*
 * Base EventBus event: subscribers take JCEvent and branch on getEventType, while subclasses add
 * the payload their type needs.
 */
package com.zenrimex.cloud.chat.JCEvent;

/**
 * An app event on EventBus; subclasses carry what their type needs.
 */
public class JCEvent {
    /**
     * Several types are posted as a bare JCEvent with no payload, such as LOGOUT, NetChange and
     * CALL_UPDATE.
     */
    public enum EventType {
        LOGIN,
        LOGOUT,
        NetChange,
        CALL_ADD,
        CALL_UPDATE,
        CALL_REMOVE,
        CALL_MISSED,
        SERVER_CONTACT_CHANGE,
        GROUP_ADD,
        GROUP_DELETE,
        CONVERSATION_ADD,
        CONVERSATION_UPDATE,
        CONVERSATION_DELETE,
        MESSAGE_ADD,
        MESSAGE_DELETE,
        MESSAGE_UPDATE
    }

    private final EventType mEventType;

    public JCEvent(EventType eventType) {
        mEventType = eventType;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
