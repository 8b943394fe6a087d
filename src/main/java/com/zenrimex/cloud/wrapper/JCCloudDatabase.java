package com.zenrimex.cloud.wrapper;

import java.util.List;

/**
 * The chat database: conversations, messages, groups and their members, and what the cloud last
 * reported of contacts and conversations.
 */
public class JCCloudDatabase {
    private static final JCCloudDatabase INSTANCE = new JCCloudDatabase();

    public static JCCloudDatabase getInstance() {
        return INSTANCE;
    }

    public JCConversationData queryConversationByServerUid(String serverUid) {
        throw new UnsupportedOperationException("[main]");
    }

    public List<JCConversationData> queryConversations() {
        throw new UnsupportedOperationException("[main]");
    }

    public void getOrCreateConversation(int type, String serverUid, String name, long timestamp) {
        throw new UnsupportedOperationException("[main]");
    }

    public void updateConversationNameIfNeed(String serverUid, String name) {
        throw new UnsupportedOperationException("[main]");
    }

    public void updateConversationRecipientIfNeed(String serverUid, String recipient) {
        throw new UnsupportedOperationException("[main]");
    }

    public void deleteConversation(long conversationId) {
        throw new UnsupportedOperationException("[main]");
    }

    public JCServerConversationData queryServerConversation(String serverUid) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public List<JCConversationMessageData> queryMessages(long conversationId, int limit, long beforeId, boolean ascending) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public void deleteMessage(long messageId) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public void deleteMessagesByConversationId(long conversationId) {
        throw new UnsupportedOperationException("[groups]");
    }

    public List<JCServerContactData> queryServerContacts() {
        throw new UnsupportedOperationException("[main]");
    }

    public List<JCGroupData> queryGroups() {
        throw new UnsupportedOperationException("[groups]");
    }

    public List<JCGroupMemberData> queryGroupMembers(String groupServerUid) {
        throw new UnsupportedOperationException("[groups]");
    }

    public JCGroupMemberData queryGroupMember(String groupServerUid, String memberServerUid) {
        throw new UnsupportedOperationException("[groups]");
    }

    public List<JCMessageSearchData> searchMessageConversationInfo(String keyword, List<String> contentTypes) {
        throw new UnsupportedOperationException("[main]");
    }

    public List<JCGroupSearchData> searchGroup(String keyword, boolean withMembers) {
        throw new UnsupportedOperationException("[main]");
    }

    public void addCallMessage(String peerServerUid, String myServerUid, String displayName, String contentType, String content, int direction, long timestamp, int isUnread) {
        throw new UnsupportedOperationException("[calls]");
    }
}
