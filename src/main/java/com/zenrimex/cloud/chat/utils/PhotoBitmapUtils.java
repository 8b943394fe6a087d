package com.zenrimex.cloud.chat.utils;

import android.content.Context;

public class PhotoBitmapUtils {

    /** Returns the path of the photo turned upright. */
    public static String amendRotatePhoto(String path, Context context) {
        throw new UnsupportedOperationException("[media]");
    }
}
