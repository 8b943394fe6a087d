/*
 * Argument bundles for engine calls: each nested class is a plain holder with package-private
 * fields that a caller fills and hands to the matching MtcEngine method, as JCStorage does with
 * FileDeal and dealFile. No class here validates anything. An unset field keeps its Java default
 * (null, 0 or false), apart from the few fields given an explicit start value. Group creation and
 * member changes nest lists of the GroupCreateMember and GroupDealMember classes declared
 * alongside them.
 */
package com.zenrimex.cloud;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Parameters of the MtcEngine calls, one nested class per call. Timeouts are in seconds.
 */
class JCParam {

    /**
     * Holds the context, log level and two directories; sdkInfoDir can be filled from
     * JCUtils.getSdkInfoDir, which builds a path under the app's files directory.
     */
    static class Init {
        Context context;
        boolean needLoadLibrary;
        String sdkInfoDir;
        String sdkLogDir;
        int sdkLogLevel;
    }

    static class Login {
        String username;
        String password;
        String appkey;
        String server;
        String deviceId;
        String proxy;
        boolean autoCreate;
        String terminalType;
        boolean relogin;
        /**
         * Preset to 30, in seconds per the class comment, so a Login built without setting it
         * passes 30 rather than the int default 0.
         */
        int timeout = 30;
    }

    static class Logout {
        /**
         * Preset to 10 seconds, so an untouched Logout passes 10 rather than 0.
         */
        int timeout = 10;
    }

    static class Net {
        int type;
        int newNetType;
        int oldNetType;
    }

    static class UeProperty {
        String name;
    }

    static class Log {
        int type;
        String log;
    }

    static class QueryUserStatus {
        List<String> userIdList;
    }

    static class QueryId {
        List<String> idList;
    }

    static class FetchContacts {
        long updateTime;
    }

    static class ContactDeal {
        String displayName;
        String tag;
        int type;
        String serverUid;
    }

    static class ContactDnd {
        String serverUid;
        boolean dnd;
    }

    static class Push {
        String data;
    }

    static class Message {
        String groupId;
        String userId;
        String displayName;
        String messageInfo;
        boolean atAll;
        List<String> atUidList;
        String messageContent;
        String messageType;
    }

    static class MessageConversation {
        String serverUid;
        long lastQueryTime;
    }

    static class MessageFetch {
        String serverUid;
        long startMsgId;
        int count;
        boolean pack;
    }

    static class MessageMark {
        boolean markRead;
        String serverUid;
        long messageId;
    }

    static class MessageBack {
        String messageContent;
        String serverUid;
        long messageId;
    }

    /**
     * JCStorage uses this for both directions. An upload fills path and expireTime, a download
     * fills uri and path, and each leaves the remaining fields at their defaults.
     */
    static class FileDeal {
        /**
         * JCStorage passes 0 from uploadFile and 1 from downloadFile.
         */
        int type;
        String path;
        /**
         * uploadFile sets -1 here, while downloadFile leaves it at 0.
         */
        int expireTime;
        String uri;
        boolean send;
    }

    static class Call {
        boolean video;
        String displayName;
        String extraParam;
        String userId;
    }

    static class Term {
        long callId;
        int reason;
        String desc;
    }

    static class Answer {
        long callId;
        boolean video;
    }

    static class CallMedia {
        int type;
        boolean enable;
        long callId;
        String optionalValue;
        boolean remote;
        boolean bothAudio;
        int videoRecordWidth;
        int videoRecordHeight;
    }

    static class CallMessage {
        long callId;
        String messageType;
        String content;
    }

    /**
     * Has no fields, so an instance carries nothing beyond its type.
     */
    static class CallFetch {
    }

    static class CallStatistics {
        long callId;
    }

    /**
     * MtcWrapOperation keeps one of these as groupFetchParms while it gathers the group's
     * properties and relations under a single cookie.
     */
    static class GroupFetch {
        String groupId;
        long updateTime;
    }

    /**
     * members lists the initial members as GroupCreateMember entries, declared below.
     */
    static class GroupCreate {
        Map<String, Object> customProperties;
        List<GroupCreateMember> members;
        int type;
        String groupName;
    }

    static class GroupCreateMember {
        String uid;
        String userId;
        int memberType;
        String displayName;
    }

    static class GroupUpdate {
        String groupName;
        Map<String, Object> customProperties;
        String groupId;
    }

    static class GroupDissolve {
        String groupId;
    }

    static class GroupLeave {
        String uid;
        String groupId;
        String userId;
    }

    /**
     * Each GroupDealMember in dealMembers carries its own dealType, so one request can hold
     * different kinds of change for the same groupId.
     */
    static class GroupDealMembers {
        List<GroupDealMember> dealMembers;
        String groupId;
    }

    static class GroupDealMember {
        int dealType;
        String uid;
        String userId;
        /**
         * Preset to -1 instead of 0, so a member whose memberType is never set passes -1.
         */
        int memberType = -1;
        String displayName;
    }

    static class GroupInvite {
        String groupId;
        String memberUid;
        int memberType;
        String info;
        long inviteId;
    }

    static class GroupComment {
        String groupId;
        String nickName;
        String tag;
    }

    static class GroupDnd {
        String groupId;
        boolean dnd;
    }

    static class ConfQuery {
        String channelId;
    }

    static class ConfJoin {
        boolean localAudio;
        boolean localVideo;
        int customState;
        boolean joinUriMode;
        String displayName;
        String channelId;
        String password;
        int customRole;
        int capacity;
        String webCastingUri;
        int maxResolution;
        boolean smoothMode;
        /**
         * Both heartbeat fields are preset to -1 rather than 0; every other ConfJoin field starts
         * at its Java default.
         */
        int heartbeatTime = -1;
        int heartbeatTimeout = -1;
        int frameRate;
        String customProperty;
        String resolutionInfo;
        float imageRatio;
        int regionId;
    }

    static class ConfJoinEx {
        String displayName;
        String confUri;
        String password;
        int role;
    }

    static class ConfLeave {
        int type;
        int confId;
    }

    static class ConfMessage {
        String toUserID;
        String content;
        int confId;
        String type;
    }

    static class ConfCommand {
        String name;
        int confId;
        String param;
    }

    static class ConfMedia {
        int type;
        boolean on;
        int confId;
        String uri;
        int pictureSize;
        int frameRate;
        String camera;
        String recordParam;
        float ratio;
    }

    static class ConfStatistics {
        int confId;
        List<String> parts;
    }

    static class ConfCustomProperty {
        int confId;
        String customProperty;
    }

    static class ConfInviteSipUser {
        int channelNumber;
        String password;
        String userId;
        String callerNum;
        String coreNetId;
        String param;
    }

    static class ConfSetAdaptiveAspect {
        int confId;
        float ratio;
    }

    static class ConfSetRole {
        int confId;
        String userId;
        int maskRole;
        int maskCustomRole;
        int role;
        int customRole;
    }

    static class ConfSetState {
        int confId;
        String userId;
        int maskState;
        int maskCustomState;
        int state;
        int customState;
    }

    static class ConfKick {
        int confId;
        String userId;
    }
}
