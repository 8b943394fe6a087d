package com.zenrimex.cloud.chat.utils;

public class FileUtils {

    /** Duration of a media file in milliseconds. */
    public static int getMediaDuring(String path) {
        throw new UnsupportedOperationException("[media]");
    }
}
