/*
 * Keeps one shared MediaRecorder and one shared MediaPlayer behind a single instance, so starting
 * a recording or a playback first stops and releases the earlier one. Both fields are null
 * whenever nothing is running. Each failure path releases the object and resets its field to null,
 * so a later stop call does nothing.
 */
package com.zenrimex.cloud.chat.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records voice messages (AAC) and plays them, one at a time.
 */
public class AudioUtils {
    private static final AudioUtils INSTANCE = new AudioUtils();
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    public static AudioUtils getInstance() {
        return INSTANCE;
    }

    public void startRecord(String path) {
        stopRecord();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, then the file,
        // all before prepare; reordering these calls makes it throw.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before anything was recorded: the file stays empty
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void startPlay(String path) {
        stopPlay();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            // Frees the player as soon as playback ends, so a finished clip holds nothing.
            mPlayer.setOnCompletionListener(player -> stopPlay());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Duration in milliseconds; 0 when the file cannot be read. */
    public int getAudioDuration(String path) {
        // Delegates to FileUtils.getMediaDuring, which reads the duration from the file's
        // metadata.
        return FileUtils.getMediaDuring(path);
    }
}
