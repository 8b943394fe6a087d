package com.zenrimex.cloud.chat.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class FileUtils {

    /** Duration of a media file in milliseconds; 0 when it cannot be read. */
    public static int getMediaDuring(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing is held any more
            }
        }
    }
}
