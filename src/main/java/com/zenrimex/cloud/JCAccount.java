package com.zenrimex.cloud;

import java.util.Map;

/**
 * The user's contact relations kept by the cloud: refreshes them, and tells its callback, on the
 * client thread, what a refresh found and when they changed in the cloud.
 */
public class JCAccount implements MtcEngine.MtcNotifyListener {

    public interface Callback {
        /** Server uid -> relation type (18: the user's own entry). */
        void onContactsRefresh(Map<String, Integer> contacts);

        void onContactsChange();
    }

    private final Callback mCallback;

    private JCAccount(Callback callback) {
        mCallback = callback;
    }

    public static JCAccount create(Callback callback) {
        JCAccount account = new JCAccount(callback);
        MtcEngine.getInstance().addMtcNotifyListener(account);
        return account;
    }

    /** Asks the cloud for the relations changed since updateTime (0: all). */
    public boolean refreshContacts(long updateTime) {
        JCParam.FetchContacts fetch = new JCParam.FetchContacts();
        fetch.updateTime = updateTime;
        return MtcEngine.getInstance().refreshContacts(fetch).succ;
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_CONTACT) {
            return;
        }
        JCClientThreadImpl.getInstance().post(() -> {
            if (notify.contacts != null) {
                mCallback.onContactsRefresh(notify.contacts);
            } else {
                mCallback.onContactsChange();
            }
        });
    }
}
