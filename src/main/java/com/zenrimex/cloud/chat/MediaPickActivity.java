package com.zenrimex.cloud.chat;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks images and videos from the media store; returns them as "media_list".
 */
public class MediaPickActivity extends AppCompatActivity {

    public static void launchMultipleMediaPickActivity(Activity activity, int requestCode) {
        throw new UnsupportedOperationException("[media]");
    }

    void startLoad() {
        throw new UnsupportedOperationException("[media]");
    }
}
