package com.zenrimex.cloud.chat.JCEvent.JCWrapper;

import android.app.Application;

import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Joins the SDK wrapper to the app: JCCloudManager's events become JCEvents on EventBus, and the
 * account module's logout and nickname events reach the SDK client.
 */
public class JCBridge implements JCCloudManager.Listener {
    private static final JCBridge INSTANCE = new JCBridge();

    public JCCloudManager mJCCloudManager;

    public static JCBridge getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        mJCCloudManager = JCCloudManager.getInstance();
        mJCCloudManager.initialize(application, this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Logs the saved account into the SDK. */
    public void tryLogin() {
        throw new UnsupportedOperationException("[main]");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCCommonEvent event) {
        if (event.getEvent() instanceof JCCommonEvent.CommonLogout) {
            mJCCloudManager.mClient.logout();
        } else if (event.getEvent() instanceof JCCommonEvent.CommonChangeDisplayName) {
            mJCCloudManager.mClient.setDisplayName(JCCommonUtils.INSTANCE.getDisplayName());
        }
    }

    @Override
    public void onLogin(boolean result, int reason) {
        EventBus.getDefault().post(new JCLoginEvent(result, reason));
    }

    @Override
    public void onLogout(int reason) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.LOGOUT));
    }
}
