package com.zenrimex.cloud.chat.utils;

import java.io.File;

public class ThumbnailUtils {

    public static String getOrCreateThumbnailOfImage(File file) {
        throw new UnsupportedOperationException("[media]");
    }

    public static String getOrCreateThumbnailOfVideo(File file) {
        throw new UnsupportedOperationException("[media]");
    }

    /** {width, height} of an image. */
    public static int[] getImageWidthHeight(String path) {
        throw new UnsupportedOperationException("[media]");
    }
}
