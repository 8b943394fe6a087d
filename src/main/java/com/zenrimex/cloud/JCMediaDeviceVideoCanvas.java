package com.zenrimex.cloud;

import android.view.View;

/**
 * A started video: the view that shows it and the render id it shows.
 */
public class JCMediaDeviceVideoCanvas {
    private final View mVideoView;
    private final String mRenderId;

    JCMediaDeviceVideoCanvas(View videoView, String renderId) {
        mVideoView = videoView;
        mRenderId = renderId;
    }

    public View getVideoView() {
        return mVideoView;
    }
}
