package com.zenrimex.cloud;

/**
 * Files in the cloud: uploads a file (its uri comes back when done) and downloads one by uri.
 * Each request returns the cookie its progress will carry (-1 when it could not start); progress
 * reaches the callback on the client thread. Call from the client thread.
 */
public class JCStorage implements MtcEngine.MtcNotifyListener {

    public interface Callback {
        /** uri: the stored file's, once an upload finished; null otherwise. */
        void onFileTransfer(int cookie, JCStorageItem item, String uri);
    }

    private final Callback mCallback;

    private JCStorage(Callback callback) {
        mCallback = callback;
    }

    public static JCStorage create(Callback callback) {
        JCStorage storage = new JCStorage(callback);
        MtcEngine.getInstance().addMtcNotifyListener(storage);
        return storage;
    }

    public int uploadFile(String path) {
        JCParam.FileDeal deal = new JCParam.FileDeal();
        deal.type = 0;
        deal.path = path;
        deal.expireTime = -1;
        JCResult result = MtcEngine.getInstance().dealFile(deal);
        return result.succ ? result.cookie : -1;
    }

    public int downloadFile(String uri, String path) {
        JCParam.FileDeal deal = new JCParam.FileDeal();
        deal.type = 1;
        deal.uri = uri;
        deal.path = path;
        JCResult result = MtcEngine.getInstance().dealFile(deal);
        return result.succ ? result.cookie : -1;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type == JCNotify.TYPE_FILE) {
            JCClientThreadImpl.getInstance().post(() -> mCallback.onFileTransfer(notify.cookie, notify.file,
                    notify.fileUri == null || notify.fileUri.isEmpty() ? null : notify.fileUri));
        }
    }
}
