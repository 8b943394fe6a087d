/*
 * Forwards SDK wrapper callbacks into the app and account events back into the SDK. initialize
 * must run first: it stores JCCloudManager, registers this singleton as the manager's listener and
 * subscribes it to EventBus. After that, each Listener callback posts one JCEvent or subclass, and
 * each logout or nickname JCCommonEvent calls the SDK client. tryLogin also relies on initialize,
 * since it uses the stored manager.
 */
package com.zenrimex.cloud.chat.JCEvent.JCWrapper;

import android.app.Application;

import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.chat.JCEvent.JCConversationCallMissedEvent;
import com.zenrimex.cloud.chat.JCEvent.JCConversationCallRemoveEvent;
import com.zenrimex.cloud.chat.JCEvent.JCEvent;
import com.zenrimex.cloud.chat.JCEvent.JCLoginEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageAddEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageDeleteEvent;
import com.zenrimex.cloud.chat.JCEvent.JCMessageUpdateEvent;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.zenrimex.cloud.wrapper.JCConversationMessageData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Joins the SDK wrapper to the app: JCCloudManager's events become JCEvents on EventBus, and the
 * account module's logout and nickname events reach the SDK client.
 */
public class JCBridge implements JCCloudManager.Listener {
    private static final JCBridge INSTANCE = new JCBridge();
    /**
     * Every SDK account logs in with this same fixed password; only the account name differs.
     */
    private static final String SDK_PASSWORD = "zenrimex-chat";

    /**
     * Indexed by the change number from onConversationChange, so 0, 1 and 2 give add, update and
     * delete. Any other number throws ArrayIndexOutOfBoundsException.
     */
    private static final JCEvent.EventType[] CONVERSATION_EVENTS = {JCEvent.EventType.CONVERSATION_ADD,
            JCEvent.EventType.CONVERSATION_UPDATE, JCEvent.EventType.CONVERSATION_DELETE};

    public JCCloudManager mJCCloudManager;

    public static JCBridge getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        mJCCloudManager = JCCloudManager.getInstance();
        mJCCloudManager.initialize(application, this);
        // The check lets initialize run again without registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Logs the saved account into the SDK as "chat_" + phone, with the saved nickname as display
     * name. The account server checks the user; the SDK account's own password is fixed.
     */
    public void tryLogin() {
        mJCCloudManager.mClient.setDisplayName(JCCommonUtils.INSTANCE.getDisplayName());
        // The saved account gets the chat_ prefix, so 12345 logs in as chat_12345.
        mJCCloudManager.mClient.login("chat_" + JCCommonUtils.INSTANCE.getAccount(), SDK_PASSWORD, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JCCommonEvent event) {
        // Runs on the main thread. Logout and nickname changes go straight to the SDK client, and
        // other common events are ignored.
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
        // The reason code is dropped; subscribers only learn that a logout happened.
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.LOGOUT));
    }

    @Override
    public void onNetChange() {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.NetChange));
    }

    @Override
    public void onConversationChange(int change) {
        EventBus.getDefault().post(new JCEvent(CONVERSATION_EVENTS[change]));
    }

    @Override
    public void onMessageAdd(long conversationId, List<JCConversationMessageData> messages) {
        EventBus.getDefault().post(new JCMessageAddEvent(conversationId, messages));
    }

    @Override
    public void onMessageUpdate(long conversationId, JCConversationMessageData message) {
        EventBus.getDefault().post(new JCMessageUpdateEvent(conversationId, message));
    }

    @Override
    public void onMessageDelete(long conversationId, JCConversationMessageData message) {
        EventBus.getDefault().post(new JCMessageDeleteEvent(conversationId, message));
    }

    @Override
    public void onGroupChange(int change) {
        // Any change other than CHANGE_ADD is posted as GROUP_DELETE.
        EventBus.getDefault().post(new JCEvent(change == JCCloudManager.CHANGE_ADD
                ? JCEvent.EventType.GROUP_ADD : JCEvent.EventType.GROUP_DELETE));
    }

    @Override
    public void onCallAdd(JCCallItem item) {
        // The item is not passed on; subscribers read the call from JCCloudManager, as
        // CallActivity does.
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
    }

    @Override
    public void onCallUpdate(JCCallItem item) {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UPDATE));
    }

    @Override
    public void onCallRemove(JCCallItem item, boolean missed) {
        // Both event classes carry the item, and CallActivity treats either one as the end of the
        // call.
        EventBus.getDefault().post(missed ? new JCConversationCallMissedEvent(item) : new JCConversationCallRemoveEvent(item));
    }

    @Override
    public void onServerContactChange() {
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.SERVER_CONTACT_CHANGE));
    }
}
