package com.zenrimex.cloud.wrapper;

import java.util.List;
import java.util.Map;

/**
 * Message requests: sending text and files to a user (toGroup 0) or a group (1), marking read,
 * downloading received files.
 */
public class JCMessageWrapper {

    public static void sendText(int toGroup, String serverUid, String contentType, String content,
                                Map<String, Object> extra, boolean atAll, List<String> atServerUidList) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static void sendFile(int toGroup, String serverUid, String contentType, String filePath, String thumbPath,
                                int fileSize, int duration, Map<String, Object> extra, int expireTime,
                                boolean atAll, List<String> atServerUidList) {
        throw new UnsupportedOperationException("[media]");
    }

    public static void markRead(long conversationId) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static void downloadFileWithBlock(String url, String path, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[media]");
    }
}
