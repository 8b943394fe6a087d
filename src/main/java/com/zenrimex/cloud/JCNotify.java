/*
 * Turns one engine notification, given as a name, a cookie and a JSON string, into a JCNotify
 * whose type says which nested part is filled. create chooses the part from the notification name;
 * the helper methods set type and allocate that part, so one notification fills one kind of part.
 * A name it does not know leaves type as TYPE_OTHER with only the cookie set. Listeners such as
 * JCAccount, JCCallImpl, JCGroup and JCMessageChannel check type and read the matching fields.
 */
package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An engine notification, parsed, with the cookie of the request it answers. type 0 is a client
 * notification (cliNotify), 1 a message (messageNotify), 2 a call (callNotify), 3 the contacts
 * (contacts), 4 a group (groupNotify), 5 a file transfer (file); -1 is any other.
 */
class JCNotify {
    static final int TYPE_OTHER = -1;
    static final int TYPE_CLIENT = 0;
    static final int TYPE_MESSAGE = 1;
    static final int TYPE_CALL = 2;
    static final int TYPE_CONTACT = 3;
    static final int TYPE_GROUP = 4;
    static final int TYPE_FILE = 5;

    int type = TYPE_OTHER;
    /**
     * Stored for every notification; JCGroup and JCMessageChannel pass it on so callers can match
     * it with the cookie their request returned.
     */
    int cookie;
    CliNotify cliNotify;
    MessageNotify messageNotify;
    CallNotify callNotify;
    /** The relations a contact refresh answered with (server uid -> type); null when they changed in the cloud. */
    Map<String, Integer> contacts;
    GroupNotify groupNotify;
    /** A file transfer's state (1 transferring, 2 finished, 3 failed), progress and the file's uri. */
    JCStorageItem file;
    /**
     * Set only when an upload or download succeeded; null otherwise.
     */
    String fileUri;

    static class GroupNotify {
        /** 1 request done, 2 request failed, 3 group fetched (name, members), 4 fetch failed. */
        int type;
        /**
         * Read from MtcGroupIdKey for all four group types, empty when the key is absent.
         */
        String groupId;
        String name;
        /**
         * Filled only for type 3.
         */
        List<JCGroupMember> members;
    }

    static class CliNotify {
        /** 1 login ok, 2 login failed, 3 logged out, 4 logged out by the server, 5 back to logging
         *  in, 6 logged in again, 7 property got. */
        int type;
        LoginOk loginOk;
        StatusCode loginFail;
        StatusCode logouted;
        PropertyGetOk propertyGetOk;
    }

    static class LoginOk {
        String uid;
    }

    static class StatusCode {
        int statusCode;
    }

    static class PropertyGetOk {
        String name;
    }

    static class MessageNotify {
        /** 1 sent (messageId), 2 send failed, 3 received (recvMessage), 4 the peer uid read up to
         *  messageId (recvMessage), 5 conversations refreshed (updated: uid -> time), 6 messages
         *  fetched (fetched). */
        int type;
        long messageId;
        RecvMessage recvMessage;
        Map<String, Long> updated;
        List<RecvMessage> fetched;
    }

    static class RecvMessage {
        /**
         * Only message(JSONObject) reads the label; read marks leave it null.
         */
        String messageLabel;
        long messageId;
        String uid;
        String messageType;
        String content;
        String displayName;
        long time;
        /** The group a group message went to; empty for a one-to-one message. */
        String groupId;
        /** What the sender attached to the message (JSON), or empty. */
        String userData;
    }

    static class CallNotify {
        /** 1 incoming (incoming), 2 talking, 3 ended (reason, a JCCall REASON_ value), 4 held or not by the other side (held). */
        int type;
        /**
         * Read from MtcCallIdKey for every call type; JCCallImpl finds its item by this id.
         */
        long callId;
        int reason;
        boolean held;
        Incoming incoming;
    }

    static class Incoming {
        long callId;
        String userId;
        String displayName;
        boolean video;
        String extraParam;
    }

    /**
     * Null, empty or unparsable info all become an empty object, so every opt lookup returns its
     * default: empty strings, 0, false, or null for nested objects and arrays.
     */
    static JCNotify create(String name, int cookie, String info) {
        JCNotify notify = new JCNotify();
        notify.cookie = cookie;
        JSONObject json;
        try {
            json = new JSONObject(info == null || info.isEmpty() ? "{}" : info);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        switch (name) {
            case "MtcCliServerLoginOkNotification":
                // The uid is empty when the key is absent.
                notify.client(1).loginOk = new LoginOk();
                notify.cliNotify.loginOk.uid = json.optString("MtcCliUidKey");
                break;
            case "MtcCliServerLoginDidFailNotification":
                notify.client(2).loginFail = statusCode(json);
                break;
            case "MtcCliServerDidLogoutNotification":
                notify.client(3);
                break;
            case "MtcCliServerLogoutedNotification":
                notify.client(4).logouted = statusCode(json);
                break;
            case "MtcCliReconnectingNotification":
                notify.client(5);
                break;
            case "MtcCliReconnectOkNotification":
                notify.client(6);
                break;
            case "MtcUeGetPropertyOkNotification":
                notify.client(7).propertyGetOk = new PropertyGetOk();
                notify.cliNotify.propertyGetOk.name = json.optString("MtcUePropertyValueKey");
                break;
            case "MtcImSendOkNotification":
                // The message id is 0 when the key is missing.
                notify.message(1).messageId = json.optLong("MtcImMsgIdKey");
                break;
            case "MtcImSendDidFailNotification":
                notify.message(2);
                break;
            case "MtcImInfoDidReceiveNotification":
                notify.message(3).recvMessage = message(json);
                break;
            case "MtcImRefreshOkNotification":
                // The map exists even without the array, so an empty refresh gives an empty map,
                // not null.
                notify.message(5).updated = new HashMap<>();
                JSONArray conversations = json.optJSONArray("MtcImConversationsKey");
                for (int i = 0; conversations != null && i < conversations.length(); i++) {
                    JSONObject conversation = conversations.optJSONObject(i);
                    // When a uid appears twice, the later entry overwrites the earlier.
                    notify.messageNotify.updated.put(conversation.optString("MtcImUidKey"),
                            conversation.optLong("MtcImUpdateTimeKey"));
                }
                break;
            case "MtcImRecvOkNotification":
                // The list is never null; JCMessageChannel replays each entry as a received
                // message.
                notify.message(6).fetched = new ArrayList<>();
                JSONArray messages = json.optJSONArray("MtcImMessagesKey");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    notify.messageNotify.fetched.add(message(messages.optJSONObject(i)));
                }
                break;
            case "MtcImReadNotification":
                // A read mark carries only the sender uid and message id, taken through
                // received(json) rather than the full message parse.
                notify.message(4).recvMessage = received(json);
                break;
            case "MtcFs2TransferProgressNotification":
                notify.type = TYPE_FILE;
                // Progress comes from MtcFs2ProgressKey, 0 when absent.
                notify.file = new JCStorageItem(1, json.optInt("MtcFs2ProgressKey"));
                break;
            case "MtcFs2UploadOkNotification":
            case "MtcFs2DownloadOkNotification":
                notify.type = TYPE_FILE;
                // Upload and download success share fixed progress 100 and read the file uri.
                notify.file = new JCStorageItem(2, 100);
                notify.fileUri = json.optString("MtcFs2UriKey");
                break;
            case "MtcFs2UploadDidFailNotification":
            case "MtcFs2DownloadDidFailNotification":
                notify.type = TYPE_FILE;
                // Failure sets progress 0 and no uri.
                notify.file = new JCStorageItem(3, 0);
                break;
            case "MtcCallIncomingNotification":
                // The incoming part hangs off the call part made by call(); its callId reads the
                // same key as callNotify.callId.
                Incoming incoming = notify.call(1, json).incoming = new Incoming();
                incoming.callId = json.optLong("MtcCallIdKey");
                // The caller's user id is taken from its uri by MtcUser.
                incoming.userId = MtcUser.Mtc_UserGetId(json.optString("MtcCallUserUriKey"));
                JSONObject callInfo = json.optJSONObject("MtcCallInfoKey");
                // Without call info, display name and extra parameter stay null and video stays
                // false.
                if (callInfo != null) {
                    incoming.displayName = callInfo.optString("MtcCallInfoDisplayNameKey");
                    incoming.video = callInfo.optBoolean("MtcCallInfoHasVideoKey");
                    incoming.extraParam = callInfo.optString("MtcCallInfoUserDataKey");
                }
                break;
            case "MtcCallTalkingNotification":
                notify.call(2, json);
                break;
            case "MtcCallHeldNotification":
                // A missing key reads as false, not held.
                notify.call(4, json).held = json.optBoolean("MtcCallHeldKey");
                break;
            case "MtcCallDidTermNotification":
                // The reason is 0 when the key is absent.
                notify.call(3, json).reason = json.optInt("MtcCallReasonKey");
                break;
            case "MtcBuddyRefreshOkNotification":
                notify.type = TYPE_CONTACT;
                // contacts is non-null here, while the relation-changed case below leaves it null;
                // JCAccount uses that to choose onContactsRefresh or onContactsChange.
                notify.contacts = new HashMap<>();
                JSONArray relations = json.optJSONArray("MtcBuddyRelationsKey");
                for (int i = 0; relations != null && i < relations.length(); i++) {
                    JSONObject relation = relations.optJSONObject(i);
                    // When a uid appears twice, the later type wins.
                    notify.contacts.put(relation.optString("MtcBuddyUidKey"), relation.optInt("MtcBuddyTypeKey"));
                }
                break;
            case "MtcBuddyRelationChangedNotification":
                notify.type = TYPE_CONTACT;
                break;
            case "MtcGroupOperationOkNotification":
                notify.group(1, json);
                break;
            case "MtcGroupOperationDidFailNotification":
                notify.group(2, json);
                break;
            // The fetch result names come from MtcWrapOperation constants rather than literals.
            case MtcWrapOperation.GROUP_FETCH_OK:
                GroupNotify fetched = notify.group(3, json);
                fetched.name = json.optString("MtcGroupNameKey");
                fetched.members = new ArrayList<>();
                JSONArray members = json.optJSONArray("MtcGroupRelationsKey");
                for (int i = 0; members != null && i < members.length(); i++) {
                    JSONObject member = members.optJSONObject(i);
                    // Each member gets the fetched group's id as its groupServerUid and change
                    // state 0; its member type is the relation type.
                    fetched.members.add(new JCGroupMember(fetched.groupId, member.optString("MtcGroupUserNameKey"),
                            member.optString("MtcGroupUidKey"), member.optString("MtcGroupDisplayNameKey"),
                            member.optInt("MtcGroupRelationTypeKey"), 0));
                }
                break;
            case MtcWrapOperation.GROUP_FETCH_FAIL:
                notify.group(4, json);
                break;
            default:
                break;
        }
        // Returned in every case, also for unknown names.
        return notify;
    }

    /**
     * Sets the type and replaces any earlier call part; callers chain on the returned part to fill
     * its other fields.
     */
    private CallNotify call(int callType, JSONObject json) {
        type = TYPE_CALL;
        callNotify = new CallNotify();
        callNotify.type = callType;
        callNotify.callId = json.optLong("MtcCallIdKey");
        return callNotify;
    }

    private GroupNotify group(int groupType, JSONObject json) {
        type = TYPE_GROUP;
        groupNotify = new GroupNotify();
        groupNotify.type = groupType;
        groupNotify.groupId = json.optString("MtcGroupIdKey");
        return groupNotify;
    }

    /**
     * The instance message(int) sets the message kind; the static message(JSONObject) overload
     * below parses a message body instead.
     */
    private MessageNotify message(int messageType) {
        type = TYPE_MESSAGE;
        messageNotify = new MessageNotify();
        messageNotify.type = messageType;
        return messageNotify;
    }

    /**
     * Starts from received() for sender uid and id, then adds the body fields; without
     * MtcImInfoKey the display name and user data are empty strings.
     */
    private static RecvMessage message(JSONObject json) {
        RecvMessage received = received(json);
        received.messageLabel = json.optString("MtcImLabelKey");
        received.messageType = json.optString("MtcImInfoTypeKey");
        received.content = json.optString("MtcImTextKey");
        received.time = json.optLong("MtcImTimeKey");
        received.groupId = json.optString("MtcImGroupIdKey");
        JSONObject senderInfo = json.optJSONObject("MtcImInfoKey");
        received.displayName = senderInfo == null ? "" : senderInfo.optString("MtcImDisplayNameKey");
        received.userData = senderInfo == null ? "" : senderInfo.optString("MtcImUserDataKey");
        return received;
    }

    private static RecvMessage received(JSONObject json) {
        RecvMessage message = new RecvMessage();
        message.uid = json.optString("MtcImSenderUidKey");
        message.messageId = json.optLong("MtcImMsgIdKey");
        return message;
    }

    /**
     * Same pattern as call(): set the type and allocate a fresh client part.
     */
    private CliNotify client(int cliType) {
        type = TYPE_CLIENT;
        cliNotify = new CliNotify();
        cliNotify.type = cliType;
        return cliNotify;
    }

    /**
     * The status code is 0 when the key is missing.
     */
    private static StatusCode statusCode(JSONObject json) {
        StatusCode statusCode = new StatusCode();
        statusCode.statusCode = json.optInt("MtcCliStatusCodeKey");
        return statusCode;
    }
}
