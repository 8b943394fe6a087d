// Stand-in for the lemon engine's instant message calls (see Lemon): messages go through the
// in-memory cloud; the sender hears that its message was stored (or not), the recipient receives
// it (or fetches it later: refresh, then receive), and read marks reach the sender.
package com.justalk.cloud.lemon;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

public class MtcIm implements MtcConstants {

    /** Sends to a user's server uid or a group id. With no network, or to nobody, the send fails. */
    public static int Mtc_ImSendInfo(int cookie, String to, String type, String content, String info) {
        if (Lemon.loggedIn == null) {
            return ZFAILED;
        }
        Lemon.Group group = Lemon.GROUPS.get(to);
        if (Lemon.hasNet && group != null && group.members.containsKey(Lemon.loggedIn.uid)) {
            long id = Lemon.deliverToGroup(group, Lemon.loggedIn.uid, type, content, info);
            Lemon.send("MtcImSendOkNotification", cookie, Lemon.json("MtcImMsgIdKey", id));
            return ZOK;
        }
        if (!Lemon.hasNet || Lemon.byUid(to) == null) {
            Lemon.send("MtcImSendDidFailNotification", cookie, Lemon.json("MtcImReasonKey", Lemon.hasNet ? "no such user" : "no network"));
            return ZOK;
        }
        Lemon.Message message = Lemon.deliver(Lemon.loggedIn.uid, to, type, content, info);
        Lemon.send("MtcImSendOkNotification", cookie, Lemon.json("MtcImMsgIdKey", message.id, "MtcImTimeKey", message.time));
        return ZOK;
    }

    /** The conversation a message to the logged-in user belongs to: its group, or its sender. */
    private static String conversationOf(Lemon.Message message) {
        return message.groupId != null ? message.groupId : message.fromUid;
    }

    /**
     * Answers with the conversations (all, or the one uid names) that got messages for the
     * logged-in user after lastQueryTime, each with the time of its last one.
     */
    public static int Mtc_ImRefresh(int cookie, String uid, long lastQueryTime) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        Map<String, Long> updated = new LinkedHashMap<>();
        for (Lemon.Message message : Lemon.MESSAGES) {
            String conversation = conversationOf(message);
            if (message.toUid.equals(Lemon.loggedIn.uid) && message.time > lastQueryTime
                    && (uid == null || uid.equals(conversation))) {
                updated.merge(conversation, message.time, Math::max);
            }
        }
        JSONArray conversations = new JSONArray();
        for (Map.Entry<String, Long> conversation : updated.entrySet()) {
            conversations.put(Lemon.json("MtcImUidKey", conversation.getKey(), "MtcImUpdateTimeKey", conversation.getValue()));
        }
        Lemon.send("MtcImRefreshOkNotification", cookie, Lemon.json("MtcImConversationsKey", conversations));
        return ZOK;
    }

    /** Answers with up to count messages of the conversation for the logged-in user after startMsgId. */
    public static int Mtc_ImRecv(int cookie, String uid, long startMsgId, int count, boolean pack) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        JSONArray messages = new JSONArray();
        for (Lemon.Message message : Lemon.MESSAGES) {
            if (message.toUid.equals(Lemon.loggedIn.uid) && uid.equals(conversationOf(message)) && message.id > startMsgId
                    && messages.length() < count) {
                messages.put(Lemon.received(message));
            }
        }
        Lemon.send("MtcImRecvOkNotification", cookie, Lemon.json("MtcImMessagesKey", messages));
        return ZOK;
    }

    /** The app keeps its own read status; the cloud learns of it through Mtc_ImMarkRead. */
    public static void Mtc_ImSetReadStatus(int cookie, String uid, long messageId) {
    }

    public static int Mtc_ImMarkRead(int cookie, String uid, long messageId) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        Lemon.markRead(Lemon.loggedIn.uid, uid, messageId);
        return ZOK;
    }

    public static int Mtc_ImMarkRecv(int cookie, String uid, long messageId) {
        return ZFAILED;
    }

    public static int Mtc_ImDrawback(int cookie, String uid, String content, int messageId, String info) {
        return ZFAILED;
    }

    /** Acknowledges a received message; the stand-in cloud needs no acknowledgement. */
    public static void Mtc_ImNotifyEnd(String label, long id) {
    }
}
