package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

/**
 * Instant messages through the engine: sends to a user's server uid or a group, marks received
 * messages read, and tells its callback, on the client thread, of send results, received messages
 * and the peer's read marks.
 */
public class JCMessageChannel implements MtcEngine.MtcNotifyListener {

    public interface Callback {
        void onMessageSendResult(int cookie, boolean result, long messageId);

        /**
         * groupId is the group a group message went to, empty for a one-to-one message; info is
         * what the sender attached (JSON), or empty.
         */
        void onMessageReceive(String fromUid, String groupId, long messageId, String messageType, String content,
                              String info, String displayName, long time);

        /** The peer read what was sent to it up to messageId. */
        void onMessageRead(String peerUid, long messageId);

        /** Conversations (server uid or group id -> time of the last message) that changed in the cloud. */
        void onConversationRefresh(Map<String, Long> updated);
    }

    private final Callback mCallback;

    private JCMessageChannel(Callback callback) {
        mCallback = callback;
    }

    public static JCMessageChannel create(Callback callback) {
        JCMessageChannel channel = new JCMessageChannel(callback);
        MtcEngine.getInstance().addMtcNotifyListener(channel);
        return channel;
    }

    /** Returns the cookie the send result will carry, or -1 when the message could not be sent. */
    public int sendMessage(boolean toGroup, String serverUid, String displayName, String messageType,
                           String content, String info, boolean atAll, List<String> atUidList) {
        JCParam.Message message = new JCParam.Message();
        if (toGroup) {
            message.groupId = serverUid;
        } else {
            message.userId = serverUid;
        }
        message.displayName = displayName;
        message.messageType = messageType;
        message.messageContent = content;
        message.messageInfo = info;
        message.atAll = atAll;
        message.atUidList = atUidList;
        JCResult result = MtcEngine.getInstance().sendMessage(message);
        return result.succ ? result.cookie : -1;
    }

    /** Tells the peer that what it sent is read up to messageId. */
    public boolean markRead(String serverUid, long messageId) {
        JCParam.MessageMark mark = new JCParam.MessageMark();
        mark.markRead = true;
        mark.serverUid = serverUid;
        mark.messageId = messageId;
        return MtcEngine.getInstance().markMessage(mark).succ;
    }

    /** Fetches up to count messages of the conversation after startMsgId; they come as received messages. */
    public boolean fetchMessages(String serverUid, long startMsgId, int count) {
        JCParam.MessageFetch fetch = new JCParam.MessageFetch();
        fetch.serverUid = serverUid;
        fetch.startMsgId = startMsgId;
        fetch.count = count;
        return MtcEngine.getInstance().fetchMessages(fetch).succ;
    }

    /** Asks the cloud for what changed in the conversation (null: in all) since updateTime. */
    public boolean refreshConversation(String serverUid, long updateTime) {
        JCParam.MessageConversation conversation = new JCParam.MessageConversation();
        conversation.serverUid = serverUid;
        conversation.lastQueryTime = updateTime;
        return MtcEngine.getInstance().imFresh(conversation).succ;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_MESSAGE) {
            return;
        }
        JCNotify.MessageNotify message = notify.messageNotify;
        JCClientThreadImpl.getInstance().post(() -> {
            if (message.type == 1 || message.type == 2) {
                mCallback.onMessageSendResult(notify.cookie, message.type == 1, message.messageId);
            } else if (message.type == 3) {
                JCNotify.RecvMessage received = message.recvMessage;
                mCallback.onMessageReceive(received.uid, received.groupId, received.messageId, received.messageType,
                        received.content, received.userData, received.displayName, received.time);
            } else if (message.type == 4) {
                mCallback.onMessageRead(message.recvMessage.uid, message.recvMessage.messageId);
            } else if (message.type == 5) {
                mCallback.onConversationRefresh(message.updated);
            } else if (message.type == 6) {
                for (JCNotify.RecvMessage received : message.fetched) {
                    mCallback.onMessageReceive(received.uid, received.groupId, received.messageId, received.messageType,
                            received.content, received.userData, received.displayName, received.time);
                }
            }
        });
    }
}
