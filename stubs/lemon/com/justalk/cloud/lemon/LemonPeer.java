// Part of the lemon engine stand-in (see Lemon): lets a test or the start act as, or look at,
// another account of the in-memory cloud.
package com.justalk.cloud.lemon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LemonPeer {
    private LemonPeer() {
    }

    /** Creates the account in the cloud (or finds it) and returns its server uid. */
    public static String account(String userName, String password) {
        Lemon.ACCOUNTS.putIfAbsent(userName, new Lemon.Account(userName, password));
        return Lemon.ACCOUNTS.get(userName).uid;
    }

    /** The nickname the cloud keeps for a user ("" when unset, null for an unknown user). */
    public static String nickname(String userName) {
        Lemon.Account account = Lemon.ACCOUNTS.get(userName);
        return account == null ? null : account.properties.getOrDefault("Basic.NickName", "");
    }

    /** The user sends a message to the server uid, with its display name; returns the message id. */
    public static long send(String userName, String toUid, String type, String content, String displayName) {
        return Lemon.deliver(Lemon.ACCOUNTS.get(userName).uid, toUid, type, content,
                Lemon.json("MtcImDisplayNameKey", displayName).toString()).id;
    }

    /** The texts the user has been sent, oldest first, each with " (read)" once read. */
    public static List<String> inbox(String userName) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        List<String> inbox = new ArrayList<>();
        for (Lemon.Message message : Lemon.MESSAGES) {
            if (message.toUid.equals(uid)) {
                inbox.add(message.content + (message.read ? " (read)" : ""));
            }
        }
        return inbox;
    }

    /** The user reads everything the server uid has sent them. */
    public static void readAll(String userName, String fromUid) {
        Lemon.markRead(Lemon.ACCOUNTS.get(userName).uid, fromUid, Long.MAX_VALUE);
    }

    /** The user creates a group, owning it, with the server uids as members; returns its id. */
    public static String createGroup(String userName, String name, String... memberUids) {
        Lemon.Group group = new Lemon.Group(name);
        group.members.put(Lemon.ACCOUNTS.get(userName).uid, new Object[]{257, userName});
        for (String uid : memberUids) {
            group.members.put(uid, new Object[]{259, ""});
        }
        Lemon.GROUPS.put(group.id, group);
        return group.id;
    }

    /** The user sends a text to the group, with its display name. */
    public static void sendToGroup(String userName, String groupId, String content, String displayName) {
        Lemon.deliverToGroup(Lemon.GROUPS.get(groupId), Lemon.ACCOUNTS.get(userName).uid, "Text", content,
                Lemon.json("MtcImDisplayNameKey", displayName).toString());
    }

    /** The group's name and its members' display names by server uid, or null when it is gone. */
    public static String group(String groupId) {
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (group == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(group.name);
        for (Map.Entry<String, Object[]> member : new TreeMap<>(group.members).entrySet()) {
            text.append(' ').append(member.getKey()).append('=').append(member.getValue()[1]);
        }
        return text.toString();
    }

    /** The user calls the server uid (with video or not); returns the call's id. */
    public static int call(String userName, String toUid, boolean video, String displayName) {
        return Lemon.call(Lemon.ACCOUNTS.get(userName).uid, toUid, Lemon.json("MtcCallInfoHasVideoKey", video,
                "MtcCallInfoDisplayNameKey", displayName, "MtcCallInfoUserDataKey", "")).id;
    }

    /** The user answers the call that rings for them. */
    public static void answer(String userName) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        for (Lemon.Call call : Lemon.CALLS.values()) {
            if (call.calleeUid.equals(uid)) {
                Lemon.answerCall(call);
            }
        }
    }

    /** The user hangs up, or declines, every call they are in. */
    public static void hangUp(String userName) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        for (Lemon.Call call : Lemon.CALLS.values()) {
            if (call.calleeUid.equals(uid) || call.callerUid.equals(uid)) {
                Lemon.endCall(call, uid);
            }
        }
    }

    /** The user holds, or resumes, every call they talk in. */
    public static void hold(String userName, boolean hold) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        for (Lemon.Call call : Lemon.CALLS.values()) {
            if (call.calleeUid.equals(uid) || call.callerUid.equals(uid)) {
                Lemon.hold(call, uid, hold);
            }
        }
    }

    /** Whether the other party holds a call the user is in. */
    public static boolean held(String userName) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        for (Lemon.Call call : Lemon.CALLS.values()) {
            if ((call.calleeUid.equals(uid) || call.callerUid.equals(uid)) && call.holders.stream().anyMatch(h -> !h.equals(uid))) {
                return true;
            }
        }
        return false;
    }

    /** What reached the user in their calls, each as "type content". */
    public static List<String> callMessages(String userName) {
        List<String> messages = new ArrayList<>();
        for (Lemon.Call call : Lemon.CALLS.values()) {
            messages.addAll(call.messages.getOrDefault(Lemon.ACCOUNTS.get(userName).uid, new ArrayList<>()));
        }
        return messages;
    }

    /** Whether a call between the two users rings or goes on. */
    public static boolean inCall(String userName, String otherUid) {
        String uid = Lemon.ACCOUNTS.get(userName).uid;
        for (Lemon.Call call : Lemon.CALLS.values()) {
            if ((call.callerUid.equals(uid) && call.calleeUid.equals(otherUid))
                    || (call.calleeUid.equals(uid) && call.callerUid.equals(otherUid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user sends a file and its thumbnail (both stored in the cloud first) as a message of the
     * type; returns the file's uri.
     */
    public static String sendFile(String userName, String toUid, String type, File file, File thumb,
                                  String displayName) throws IOException {
        String uri = store(file);
        Lemon.deliver(Lemon.ACCOUNTS.get(userName).uid, toUid, type, uri,
                Lemon.json("MtcImDisplayNameKey", displayName, "MtcImUserDataKey",
                        Lemon.json("width", 2, "height", 2, "thumb", store(thumb)).toString()).toString());
        return uri;
    }

    private static String store(File file) throws IOException {
        String name = System.nanoTime() + "-" + file.getName();
        File store = new File(Lemon.profileDir.getParentFile(), "cloudfs");
        store.mkdirs();
        Files.copy(file.toPath(), new File(store, name).toPath());
        return "fs:" + name;
    }

    /** The stored file a uri names, as the cloud keeps it. */
    public static File file(String uri) {
        return new File(new File(Lemon.profileDir.getParentFile(), "cloudfs"), uri.substring(3));
    }
}
