package com.zenrimex.cloud;

import java.util.List;

class JCCallImpl extends JCCall {
    private final JCClient mClient;
    private final JCMediaDevice mMediaDevice;
    private final JCCallCallback mCallback;

    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        mClient = client;
        mMediaDevice = mediaDevice;
        mCallback = callback;
    }

    @Override
    public JCCallItem getActiveCallItem() {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public List<JCCallItem> getCallItems() {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    protected void addCallback(JCCallCallback callback) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    protected void destroyObj() {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean call(String userId, boolean video, String extraParam) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean answer(JCCallItem callItem, boolean video) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean term(JCCallItem callItem, int reason, String extraParam) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean sendMessage(JCCallItem callItem, String messageType, String messageString) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean hold(JCCallItem callItem) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean audioRecord(JCCallItem callItem, boolean enable, String filePath) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean videoRecord(JCCallItem callItem, boolean localEnable, boolean dstEnable, int width, int height, String filePath, boolean audioOn) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean mute(JCCallItem callItem) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean enableUploadVideoStream(JCCallItem callItem) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public boolean becomeActive(JCCallItem callItem) {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public String getStatistics() {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public MediaConfig getMediaConfig() {
        throw new UnsupportedOperationException("[calls]");
    }

    @Override
    public void updateMediaConfig(MediaConfig mediaConfig) {
        throw new UnsupportedOperationException("[calls]");
    }
}
