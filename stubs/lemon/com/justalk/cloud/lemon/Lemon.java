// Stand-in for the native lemon engine and the cloud behind it (the engine ships as Android-only
// native libraries, and its cloud cannot be reached from here). One in-process engine keeps a small
// in-memory cloud: accounts by user name with password, server uid and properties. It answers
// through the notify callback registered with Mtc_CliSetJavaNotify, in order, on the main looper:
// an answer then never overtakes the call that asked for it, as the cloud's latency ensures.
// The notification names and JSON keys are the ones the SDK layer (JCNotify) parses.
package com.justalk.cloud.lemon;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Lemon implements MtcConstants {
    static final String STATUS = "MtcCliStatusCodeKey";
    static final String UID = "MtcCliUidKey";

    static final class Account {
        final String userName;
        final String password;
        final String uid = UUID.randomUUID().toString();
        final Map<String, String> properties = new ConcurrentHashMap<>();
        /** Server uid -> relation type; the account's own entry has type 18. */
        final Map<String, Integer> relations = new ConcurrentHashMap<>();

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
            relations.put(uid, 18);
        }
    }

    /** An instant message kept by the cloud; read once its recipient marked it read. */
    static final class Message {
        final long id;
        final String fromUid;
        final String toUid;
        final String type;
        final String content;
        final String info;
        final long time = System.currentTimeMillis();
        boolean read;
        /** The group it went to, or null for a one-to-one message. */
        String groupId;

        Message(long id, String fromUid, String toUid, String type, String content, String info) {
            this.id = id;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.type = type;
            this.content = content;
            this.info = info;
        }
    }

    /** A group: its name and its members, server uid -> {relation type, display name}. */
    static final class Group {
        final String id = UUID.randomUUID().toString();
        String name;
        final Map<String, Object[]> members = new ConcurrentHashMap<>();

        Group(String name) {
            this.name = name;
        }
    }

    /**
     * A call between two accounts: ringing until answered, then talking, until it ends. It keeps
     * who holds it, the logged-in party's mute and video sending, its recordings (kind -> path)
     * and the in-call messages each party got (server uid -> "type content").
     */
    static final class Call {
        final int id;
        final String callerUid;
        final String calleeUid;
        final JSONObject info;
        boolean talking;
        long talkingSince;
        boolean mute;
        boolean videoSend;
        final Set<String> holders = ConcurrentHashMap.newKeySet();
        final Map<String, String> recordings = new ConcurrentHashMap<>();
        final Map<String, List<String>> messages = new ConcurrentHashMap<>();

        Call(int id, String callerUid, String calleeUid, JSONObject info) {
            this.id = id;
            this.callerUid = callerUid;
            this.calleeUid = calleeUid;
            this.info = info;
            videoSend = info.optBoolean("MtcCallInfoHasVideoKey");
        }
    }

    /** How long a call rings before it ends unanswered. */
    static final long RING_MS = 30000;

    /** The cloud: it outlives engine instances, as a server outlives its clients. */
    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();
    static final Map<String, Group> GROUPS = new ConcurrentHashMap<>();
    static final Map<Integer, Call> CALLS = new ConcurrentHashMap<>();

    static File profileDir;
    static File logDir;
    static String appVersion = "";
    static Method notify;
    static final Map<String, String> cfg = new ConcurrentHashMap<>();

    static String openUser;
    static boolean started;
    static boolean hasNet = true;
    static boolean pendingLogin;
    static Account loggedIn;

    private Lemon() {
    }

    /** Posts a notification to the registered callback. */
    static void send(String name, int cookie, JSONObject info) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (notify != null) {
                    notify.invoke(null, name, cookie, info == null ? "" : info.toString());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Answers a pending login, as the cloud would once the request reaches it. */
    static void answerLogin() {
        pendingLogin = false;
        Account account = ACCOUNTS.get(openUser);
        if (account == null) {
            send("MtcCliServerLoginDidFailNotification", 0, json(STATUS, 57604));
        } else if (!account.password.equals(cfg.get("password"))) {
            send("MtcCliServerLoginDidFailNotification", 0, json(STATUS, 57603));
        } else {
            loggedIn = account;
            send("MtcCliServerLoginOkNotification", 0, json(UID, account.uid));
        }
    }

    static Account byUid(String uid) {
        for (Account account : ACCOUNTS.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Stores a message; a logged-in recipient hears of it at once, others when they fetch. The two
     * users become each other's contacts (type 1), and a logged-in one hears that its contacts
     * changed.
     */
    static Message deliver(String fromUid, String toUid, String type, String content, String info) {
        Message message = new Message(MESSAGES.size() + 1, fromUid, toUid, type, content, info);
        MESSAGES.add(message);
        Account from = byUid(fromUid);
        Account to = byUid(toUid);
        boolean newForSender = from.relations.putIfAbsent(toUid, 1) == null;
        boolean newForRecipient = to.relations.putIfAbsent(fromUid, 1) == null;
        if ((newForSender || newForRecipient) && loggedIn != null && (loggedIn == from || loggedIn == to)) {
            send("MtcBuddyRelationChangedNotification", 0, null);
        }
        if (loggedIn != null && loggedIn.uid.equals(toUid)) {
            send("MtcImInfoDidReceiveNotification", 0, received(message));
        }
        return message;
    }

    /**
     * Stores a group message for every member but the sender; a logged-in member hears of it at
     * once.
     */
    static long deliverToGroup(Group group, String fromUid, String type, String content, String info) {
        for (String member : group.members.keySet()) {
            if (!member.equals(fromUid)) {
                Message message = new Message(MESSAGES.size() + 1, fromUid, member, type, content, info);
                message.groupId = group.id;
                MESSAGES.add(message);
                if (loggedIn != null && loggedIn.uid.equals(member)) {
                    send("MtcImInfoDidReceiveNotification", 0, received(message));
                }
            }
        }
        return MESSAGES.size();
    }

    /** Starts a call; it rings out unanswered after RING_MS. A logged-in callee hears it come. */
    static Call call(String callerUid, String calleeUid, JSONObject info) {
        Call call = new Call(CALLS.size() + 1, callerUid, calleeUid, info);
        CALLS.put(call.id, call);
        if (loggedIn != null && loggedIn.uid.equals(calleeUid)) {
            Account caller = byUid(callerUid);
            send("MtcCallIncomingNotification", 0, json("MtcCallIdKey", call.id,
                    "MtcCallUserUriKey", MtcUser.Mtc_UserFormUri(3, caller.userName), "MtcCallInfoKey", info));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!call.talking) {
                endCall(call, null);
            }
        }, RING_MS);
        return call;
    }

    static void answerCall(Call call) {
        if (CALLS.containsKey(call.id) && !call.talking) {
            call.talking = true;
            call.talkingSince = SystemClock.uptimeMillis();
            if (loggedIn != null && (loggedIn.uid.equals(call.callerUid) || loggedIn.uid.equals(call.calleeUid))) {
                send("MtcCallTalkingNotification", 0, json("MtcCallIdKey", call.id));
            }
        }
    }

    /**
     * Ends the call that enderUid hung up (null: it rang out). The logged-in party hears why, as the
     * SDK's call reasons number it: it ended the call itself (6), the callee declined (9), it rang
     * out (3), or the other party hung up (0).
     */
    static void endCall(Call call, String enderUid) {
        if (CALLS.remove(call.id) != null && loggedIn != null
                && (loggedIn.uid.equals(call.callerUid) || loggedIn.uid.equals(call.calleeUid))) {
            int reason = loggedIn.uid.equals(enderUid) ? 6 : enderUid == null ? 3
                    : !call.talking && enderUid.equals(call.calleeUid) ? 9 : 0;
            send("MtcCallDidTermNotification", 0, json("MtcCallIdKey", call.id, "MtcCallReasonKey", reason));
        }
    }

    /** The party holds the talking call, or resumes it; a logged-in other party hears of it. */
    static boolean hold(Call call, String uid, boolean hold) {
        if (!call.talking) {
            return false;
        }
        if (hold) {
            call.holders.add(uid);
        } else {
            call.holders.remove(uid);
        }
        if (loggedIn != null && !loggedIn.uid.equals(uid)
                && (loggedIn.uid.equals(call.callerUid) || loggedIn.uid.equals(call.calleeUid))) {
            send("MtcCallHeldNotification", 0, json("MtcCallIdKey", call.id, "MtcCallHeldKey", hold));
        }
        return true;
    }

    /** A message as its recipient hears of it. */
    static JSONObject received(Message message) {
        JSONObject json = json("MtcImSenderUidKey", message.fromUid, "MtcImMsgIdKey", message.id,
                "MtcImLabelKey", "im-" + message.id, "MtcImInfoTypeKey", message.type, "MtcImTextKey", message.content,
                "MtcImTimeKey", message.time, "MtcImGroupIdKey", message.groupId == null ? "" : message.groupId);
        try {
            json.put("MtcImInfoKey", message.info == null ? null : new JSONObject(message.info));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Marks read what fromUid sent to readerUid up to messageId; a logged-in sender hears of it. */
    static void markRead(String readerUid, String fromUid, long messageId) {
        for (Message message : MESSAGES) {
            if (message.fromUid.equals(fromUid) && message.toUid.equals(readerUid) && message.id <= messageId) {
                message.read = true;
            }
        }
        if (loggedIn != null && loggedIn.uid.equals(fromUid)) {
            send("MtcImReadNotification", 0, json("MtcImSenderUidKey", readerUid, "MtcImMsgIdKey", messageId));
        }
    }

    static synchronized String deviceId() {
        if (profileDir == null) {
            return "";
        }
        File file = new File(profileDir, "devid");
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the line when the level set (0 none, 1 errors, 2 info, 3 debug) lets it through. */
    static synchronized void log(String level, String tag, String message) {
        int needs = "E".equals(level) ? 1 : "I".equals(level) ? 2 : 3;
        if (logDir == null || Integer.parseInt(cfg.getOrDefault("logLevel", "3")) < needs) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(logDir, "mtc.log"), true)) {
            writer.write(level + " " + tag + " " + message + "\n");
        } catch (IOException e) {
            // a log line that cannot be written is dropped, as the engine does
        }
    }
}
