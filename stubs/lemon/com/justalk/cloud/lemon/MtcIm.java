// Stand-in for the lemon engine's instant message calls (see Lemon): messages go through the
// in-memory cloud; the sender hears that its message was stored (or not), the recipient receives
// it, and read marks reach the sender.
package com.justalk.cloud.lemon;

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

    public static int Mtc_ImRefresh(int cookie, String uid, long lastQueryTime) {
        return ZFAILED;
    }

    public static int Mtc_ImRecv(int cookie, String uid, long startMsgId, int count, boolean pack) {
        return ZFAILED;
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
