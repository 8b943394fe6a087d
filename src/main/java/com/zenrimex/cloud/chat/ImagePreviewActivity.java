/*
 * Loads the image at the path from the launch intent into a single view with Glide, and closes
 * when that view is tapped.
 */
package com.zenrimex.cloud.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows an image file whole; a tap closes it.
 */
public class ImagePreviewActivity extends AppCompatActivity {
    private static final String EXTRA_PATH = "path";

    /**
     * Unlike CallActivity.launch, this adds no FLAG_ACTIVITY_NEW_TASK, so the context passed in
     * needs to be an activity.
     */
    public static void start(String path, Context context) {
        context.startActivity(new Intent(context, ImagePreviewActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_image_preview);
        ImageView imageView = findViewById(R.id.iv_image);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_PATH)).into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
