package com.zenrimex.cloud.wrapper;

import android.content.ContentValues;

import com.zenrimex.cloud.JCUtils;

import java.util.HashMap;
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
            send(manager, conversation.getId(), message.getId(), toGroup, serverUid, displayName, contentType, content,
                    extraJson, atAll, atServerUidList);
        });
    }

    /** Sends the stored message; it waits for the cloud's answer, or fails at once when it cannot go. */
    private static void send(JCCloudManager manager, long conversationId, long messageId, int toGroup, String serverUid,
                             String displayName, String contentType, String content, String info, boolean atAll,
                             List<String> atServerUidList) {
        int cookie = manager.mMessageChannel.sendMessage(toGroup == 1, serverUid, displayName, contentType, content,
                info, atAll, atServerUidList);
        if (cookie < 0) {
            manager.onMessageUpdate(conversationId, manager.mCloudDatabase.updateMessageState(messageId, 3, 0));
        } else {
            manager.mPendingMessages.put(cookie, new long[]{conversationId, messageId});
        }
    }

    /**
     * Stores the message as sending (state 0) with its file, uploads the file (the message shows
     * the progress), then sends the file's uri as the message; its state follows as for text. The
     * extra map (and the duration and size) go along as JSON.
     */
    public static void sendFile(int toGroup, String serverUid, String contentType, String filePath, String thumbPath,
                                int fileSize, int duration, Map<String, Object> extra, int expireTime,
                                boolean atAll, List<String> atServerUidList) {
        JCCloudManager manager = JCCloudManager.getInstance();
        manager.dispatchIm(() -> {
            JCConversationData conversation = manager.mCloudDatabase.queryConversationByServerUid(serverUid);
            if (conversation == null) {
                return;
            }
            Map<String, Object> info = extra == null ? new HashMap<>() : new HashMap<>(extra);
            info.put("duration", duration);
            info.put("size", fileSize);
            String infoJson = JCUtils.mapToJson(info);
            String displayName = manager.mClient.getDisplayName();
            long conversationId = conversation.getId();
            long messageId = manager.mCloudDatabase.insertMessage(conversationId, contentType, 0, "", infoJson, 0,
                    displayName, System.currentTimeMillis(), 0).getId();
            ContentValues file = new ContentValues();
            file.put("file_path", filePath);
            file.put("thumb_path", thumbPath);
            file.put("total_size", fileSize);
            file.put("duration", duration);
            manager.onMessageAdd(conversationId, manager.mCloudDatabase.updateMessageFile(messageId, file));
            manager.transfer(() -> manager.mStorage.uploadFile(filePath), (item, uri) -> manager.dispatchIm(() -> {
                if (item.getState() == 3) {
                    manager.onMessageUpdate(conversationId, manager.mCloudDatabase.updateMessageState(messageId, 3, 0));
                    return;
                }
                ContentValues progress = new ContentValues();
                progress.put("transfer_size", (long) fileSize * item.getProgress() / 100);
                if (uri != null) {
                    progress.put("file_url", uri);
                    progress.put("content", uri);
                }
                manager.onMessageUpdate(conversationId, manager.mCloudDatabase.updateMessageFile(messageId, progress));
                if (uri != null && thumbPath == null) {
                    send(manager, conversationId, messageId, toGroup, serverUid, displayName, contentType, uri, infoJson,
                            atAll, atServerUidList);
                } else if (uri != null) {
                    // the thumbnail goes along through the file store, for the receiver's row
                    manager.transfer(() -> manager.mStorage.uploadFile(thumbPath), (thumb, thumbUri) -> {
                        if (thumbUri != null) {
                            info.put("thumb", thumbUri);
                        }
                        if (thumb.getState() != 1) {
                            manager.dispatchIm(() -> send(manager, conversationId, messageId, toGroup, serverUid,
                                    displayName, contentType, uri, JCUtils.mapToJson(info), atAll, atServerUidList));
                        }
                    });
                }
            }));
        });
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

    /**
     * Downloads the stored file to the path; the callback hears, on the main thread, of the
     * progress and of the end as (true, progress, JCStorageItem), or (false, -1, null) on failure.
     */
    public static void downloadFileWithBlock(String url, String path, JCCompletionCallback callback) {
        JCCloudManager manager = JCCloudManager.getInstance();
        manager.transfer(() -> manager.mStorage.downloadFile(url, path), (item, uri) -> {
            if (item.getState() == 3) {
                callback.onComplete(false, -1, null);
            } else {
                callback.onComplete(true, item.getProgress(), item);
            }
        });
    }
}
