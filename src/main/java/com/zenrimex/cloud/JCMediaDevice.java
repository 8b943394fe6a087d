package com.zenrimex.cloud;

import android.content.Context;
import android.view.View;

/**
 * The media device the calls render through. The camera, the microphone and the video renderer
 * are the native engine's; here each started video is a plain view that stands for its picture.
 */
public class JCMediaDevice {
    private final Context mContext;

    public JCMediaDevice(Context context) {
        mContext = context;
    }

    JCMediaDeviceVideoCanvas startCameraVideo(int renderMode) {
        return new JCMediaDeviceVideoCanvas(new View(mContext));
    }

    JCMediaDeviceVideoCanvas startVideo(String renderId, int renderMode) {
        return new JCMediaDeviceVideoCanvas(new View(mContext));
    }

    void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        canvas.getVideoView().setVisibility(View.GONE);
    }
}
