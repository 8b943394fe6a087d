package com.zenrimex.cloud.chat.utils;

/**
 * Records and plays voice messages.
 */
public class AudioUtils {
    private static final AudioUtils INSTANCE = new AudioUtils();

    public static AudioUtils getInstance() {
        return INSTANCE;
    }

    public void startRecord(String path) {
        throw new UnsupportedOperationException("[media]");
    }

    public void stopRecord() {
        throw new UnsupportedOperationException("[media]");
    }

    public void startPlay(String path) {
        throw new UnsupportedOperationException("[media]");
    }

    public void stopPlay() {
        throw new UnsupportedOperationException("[media]");
    }

    /** Duration in milliseconds. */
    public int getAudioDuration(String path) {
        throw new UnsupportedOperationException("[media]");
    }
}
