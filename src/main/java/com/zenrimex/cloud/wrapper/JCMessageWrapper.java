package com.zenrimex.cloud.wrapper;

import com.zenrimex.cloud.JCUtils;

import java.util.List;
import java.util.Map;

/**
 * Message requests: sending text and files to a user (toGroup 0) or a group (1), marking read,
 * downloading received files. The database work runs on the IM thread.
 */
public class JCMessageWrapper {

    /**
     * Stores the message as sending (state 0) and sends it; its state becomes delivered (2) or
     * failed (3) when the cloud answers. The extra map goes along as JSON.
     */
    public static void sendText(int toGroup, String serverUid, String contentType, String content,
                                Map<String, Object> extra, boolean atAll, List<String> atServerUidList) {
        JCCloudManager manager = JCCloudManager.getInstance();
        manager.dispatchIm(() -> {
            JCConversationData conversation = manager.mCloudDatabase.queryConversationByServerUid(serverUid);
            if (conversation == null) {
                return;
            }
            String extraJson = extra == null ? null : JCUtils.mapToJson(extra);
            String displayName = manager.mClient.getDisplayName();
            JCConversationMessageData message = manager.mCloudDatabase.insertMessage(conversation.getId(), contentType, 0,
                    content, extraJson, 0, displayName, System.currentTimeMillis(), 0);
            manager.onMessageAdd(conversation.getId(), message);
            int cookie = manager.mMessageChannel.sendMessage(toGroup == 1, serverUid, displayName, contentType, content,
                    extraJson, atAll, atServerUidList);
            if (cookie < 0) {
                manager.onMessageUpdate(conversation.getId(), manager.mCloudDatabase.updateMessageState(message.getId(), 3, 0));
            } else {
                manager.mPendingMessages.put(cookie, new long[]{conversation.getId(), message.getId()});
            }
        });
    }

    public static void sendFile(int toGroup, String serverUid, String contentType, String filePath, String thumbPath,
                                int fileSize, int duration, Map<String, Object> extra, int expireTime,
                                boolean atAll, List<String> atServerUidList) {
        throw new UnsupportedOperationException("[media]");
    }

    /** Marks the conversation's received messages read, here and for their sender. */
    public static void markRead(long conversationId) {
        JCCloudManager manager = JCCloudManager.getInstance();
        manager.dispatchIm(() -> {
            JCConversationData conversation = manager.mCloudDatabase.queryConversation(conversationId);
            long last = manager.mCloudDatabase.markConversationRead(conversationId);
            if (conversation != null && last >= 0) {
                manager.mMessageChannel.markRead(conversation.getServerUid(), last);
            }
        });
    }

    public static void downloadFileWithBlock(String url, String path, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[media]");
    }
}
