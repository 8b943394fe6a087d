/*
 * Plays the file whose path startWithPath puts in the intent, starting at once in a VideoView with
 * a MediaController for pausing and seeking.
 */
package com.zenrimex.cloud.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video file.
 */
public class VideoActivity extends AppCompatActivity {
    private static final String EXTRA_PATH = "path";

    public static void startWithPath(Context context, String path) {
        // Started without a result, so nothing comes back to the caller.
        context.startActivity(new Intent(context, VideoActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_video);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Reads the same key startWithPath wrote; an intent without that key gives null here.
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        videoView.start();
    }
}
