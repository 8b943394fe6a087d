package com.zenrimex.cloud;

import android.view.View;

/**
 * A started video: the view that shows it.
 */
public class JCMediaDeviceVideoCanvas {
    private final View mVideoView;

    JCMediaDeviceVideoCanvas(View videoView) {
        mVideoView = videoView;
    }

    public View getVideoView() {
        return mVideoView;
    }
}
