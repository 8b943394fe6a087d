package com.zenrimex.cloud.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallCallback;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCGroup;
import com.zenrimex.cloud.JCGroupMember;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMessageChannel;
import com.zenrimex.cloud.JCNet;
import com.zenrimex.cloud.JCNetCallback;
import com.zenrimex.cloud.JCStorage;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.cloud.JCUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Holds the SDK objects of the chat app and hands their events to one listener. Database and
 * cloud work runs on the IM thread (dispatchIm), which has a looper of its own.
 */
public class JCCloudManager implements JCClientCallback, JCCallCallback, JCNetCallback,
        JCMessageChannel.Callback, JCAccount.Callback, JCGroup.Callback, JCStorage.Callback {
    public static final int CHANGE_ADD = 0;
    public static final int CHANGE_UPDATE = 1;
    public static final int CHANGE_DELETE = 2;
    private static final String APP_KEY = "zenrimex-chat";
    private static final JCCloudManager INSTANCE = new JCCloudManager();

    public JCClient mClient;
    public JCCall mCall;
    public JCNet mNet;
    public JCCloudDatabase mCloudDatabase;
    public JCMessageChannel mMessageChannel;
    public String mFileSaveDir;

    /** Sent messages waiting for the cloud's answer: cookie -> {conversation id, message id}. */
    final Map<Integer, long[]> mPendingMessages = new ConcurrentHashMap<>();
    /** Group requests waiting for their result, and fetches for the group data: cookie -> what follows. */
    private final Map<Integer, JCCompletionCallback> mPendingGroupRequests = new ConcurrentHashMap<>();
    private final Map<Integer, Runnable> mPendingGroupFetches = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    JCGroup mGroup;
    JCStorage mStorage;
    /** File transfers under way: cookie -> what hears of their progress (and an upload's uri), on the main thread. */
    private final Map<Integer, BiConsumer<JCStorageItem, String>> mPendingTransfers = new ConcurrentHashMap<>();
    private JCAccount mAccount;
    private Context mContext;
    private Handler mImHandler;
    private Listener mListener;

    /**
     * What the app hears: login, logout and network changes on the main thread; changes to the
     * chat data on the thread that made them.
     */
    public interface Listener {
        void onLogin(boolean result, int reason);

        void onLogout(int reason);

        void onNetChange();

        /** change: CHANGE_ADD, CHANGE_UPDATE or CHANGE_DELETE. */
        void onConversationChange(int change);

        void onMessageAdd(long conversationId, List<JCConversationMessageData> messages);

        void onMessageUpdate(long conversationId, JCConversationMessageData message);

        void onMessageDelete(long conversationId, JCConversationMessageData message);

        void onServerContactChange();

        /** change: CHANGE_ADD or CHANGE_DELETE. */
        void onGroupChange(int change);

        void onCallAdd(JCCallItem item);

        void onCallUpdate(JCCallItem item);

        /** missed: an incoming call that the caller ended or that rang out. */
        void onCallRemove(JCCallItem item, boolean missed);
    }

    public static JCCloudManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        JCClient.CreateParam param = new JCClient.CreateParam(context);
        // the engine runs in-process here: there are no native libraries to load
        param.needLoadLibrary = false;
        mClient = JCClient.create(context, APP_KEY, this, param);
        mCall = JCCall.create(mClient, new JCMediaDevice(context), this);
        mNet = JCNet.getInstance();
        mCloudDatabase = JCCloudDatabase.getInstance();
        if (mMessageChannel == null) {
            mNet.addCallback(this);
            mMessageChannel = JCMessageChannel.create(this);
            mAccount = JCAccount.create(this);
            mGroup = JCGroup.create(this);
            mStorage = JCStorage.create(this);
        }
        File fileSaveDir = new File(context.getFilesDir(), "chat");
        fileSaveDir.mkdirs();
        mFileSaveDir = fileSaveDir.getPath();
        if (mImHandler == null) {
            HandlerThread imThread = new HandlerThread("im");
            imThread.start();
            mImHandler = new Handler(imThread.getLooper());
        }
    }

    public void dispatchIm(Runnable task) {
        mImHandler.post(task);
    }

    /** Pins or unpins a conversation; the callback hears of it on the IM thread. */
    public void setConversationPriority(long conversationId, boolean priority, JCCompletionCallback callback) {
        dispatchIm(() -> {
            mCloudDatabase.setConversationPriority(conversationId, priority);
            callback.onComplete(true, 0, null);
        });
    }

    void onConversationChange(int change) {
        mListener.onConversationChange(change);
    }

    void onMessageAdd(long conversationId, JCConversationMessageData message) {
        mListener.onMessageAdd(conversationId, Collections.singletonList(message));
    }

    void onMessageUpdate(long conversationId, JCConversationMessageData message) {
        mListener.onMessageUpdate(conversationId, message);
    }

    void onMessageDelete(long conversationId, JCConversationMessageData message) {
        mListener.onMessageDelete(conversationId, message);
    }

    @Override
    public void onMessageSendResult(int cookie, boolean result, long messageId) {
        dispatchIm(() -> {
            long[] pending = mPendingMessages.remove(cookie);
            if (pending != null) {
                onMessageUpdate(pending[0], mCloudDatabase.updateMessageState(pending[1], result ? 2 : 3, messageId));
            }
        });
    }

    /**
     * A message from a user starts or continues the one-to-one conversation with them; a group
     * message, the group's conversation (a group not known here yet is fetched).
     */
    @Override
    public void onMessageReceive(String fromUid, String groupId, long messageId, String messageType, String content,
                                 String info, String displayName, long time) {
        boolean group = !groupId.isEmpty();
        if (group && mCloudDatabase.queryGroup(groupId) == null) {
            fetchGroup(groupId, () -> onMessageReceive(fromUid, groupId, messageId, messageType, content, info,
                    displayName, time));
            return;
        }
        dispatchIm(() -> {
            String key = group ? groupId : fromUid;
            mCloudDatabase.getOrCreateConversation(group ? 1 : 0, key, group ? mCloudDatabase.queryGroup(groupId).getName()
                    : displayName, time);
            JCConversationData conversation = mCloudDatabase.queryConversationByServerUid(key);
            if (mCloudDatabase.hasReceivedMessage(conversation.getId(), messageId)) {
                return;
            }
            mCloudDatabase.saveReceivedMessageId(key, messageId);
            JCConversationMessageData message = mCloudDatabase.insertMessage(conversation.getId(), messageType, 1,
                    content, info.isEmpty() ? null : info, 5, displayName, time, messageId);
            if (content.startsWith("fs:")) {
                // a file message: its content is the stored file's uri
                Map<String, String> attached = info.isEmpty() ? null : JCUtils.jsonToMap(info);
                ContentValues file = new ContentValues();
                file.put("file_url", content);
                file.put("unique_id", String.valueOf(messageId));
                if (attached != null && attached.get("duration") != null) {
                    file.put("duration", Integer.parseInt(attached.get("duration")));
                }
                if (attached != null && attached.get("size") != null) {
                    file.put("total_size", Long.parseLong(attached.get("size")));
                }
                message = mCloudDatabase.updateMessageFile(message.getId(), file);
                if (attached != null && attached.get("thumb") != null) {
                    // the sender's thumbnail, fetched for the row
                    long id = message.getId();
                    String thumbPath = mFileSaveDir + "/" + messageId + "_thumb";
                    transfer(() -> mStorage.downloadFile(attached.get("thumb"), thumbPath), (item, uri) -> {
                        if (item.getState() == 2) {
                            ContentValues thumb = new ContentValues();
                            thumb.put("thumb_path", thumbPath);
                            dispatchIm(() -> onMessageUpdate(conversation.getId(), mCloudDatabase.updateMessageFile(id, thumb)));
                        }
                    });
                }
            }
            onMessageAdd(conversation.getId(), message);
        });
    }

    /**
     * Starts the request on the main thread, where its answers come, and keeps what waits for them
     * under the request's cookie; a request that cannot start runs failed instead.
     */
    private <T> void start(Supplier<Integer> request, Map<Integer, T> pending, T waiter, Runnable failed) {
        mMainHandler.post(() -> {
            int cookie = request.get();
            if (cookie < 0) {
                failed.run();
            } else {
                pending.put(cookie, waiter);
            }
        });
    }

    /** Starts a file transfer; its progress (and an upload's uri) reaches the listener. */
    void transfer(Supplier<Integer> request, BiConsumer<JCStorageItem, String> listener) {
        start(request, mPendingTransfers, listener, () -> listener.accept(new JCStorageItem(3, 0), null));
    }

    @Override
    public void onFileTransfer(int cookie, JCStorageItem item, String uri) {
        BiConsumer<JCStorageItem, String> listener = item.getState() == 1
                ? mPendingTransfers.get(cookie) : mPendingTransfers.remove(cookie);
        if (listener != null) {
            listener.accept(item, uri);
        }
    }

    /** Starts a group request; its result reaches the callback. */
    void requestGroup(Supplier<Integer> request, JCCompletionCallback callback) {
        start(request, mPendingGroupRequests, callback, () -> callback.onComplete(false, -1, null));
    }

    /** Fetches the group and keeps it here, then runs next on the main thread. */
    void fetchGroup(String groupId, Runnable next) {
        start(() -> mGroup.fetchGroup(groupId), mPendingGroupFetches, next, () -> {
        });
    }

    @Override
    public void onGroupResult(int cookie, boolean result, String groupId) {
        JCCompletionCallback callback = mPendingGroupRequests.remove(cookie);
        if (callback != null) {
            callback.onComplete(result, result ? 0 : -1, groupId);
        }
    }

    /** A group that cannot be fetched is no longer the user's: it goes, with its conversation. */
    @Override
    public void onGroupFetch(int cookie, boolean result, String groupId, String name, List<JCGroupMember> members) {
        Runnable next = mPendingGroupFetches.remove(cookie);
        dispatchIm(() -> {
            if (result) {
                boolean added = mCloudDatabase.saveGroup(groupId, name, members);
                if (added) {
                    mListener.onGroupChange(CHANGE_ADD);
                }
            } else if (mCloudDatabase.deleteGroup(groupId)) {
                mListener.onGroupChange(CHANGE_DELETE);
            }
            if (next != null) {
                mMainHandler.post(next);
            }
        });
    }

    /** Fetches what came in each changed conversation after the last message received here. */
    @Override
    public void onConversationRefresh(Map<String, Long> updated) {
        dispatchIm(() -> {
            for (Map.Entry<String, Long> conversation : updated.entrySet()) {
                mCloudDatabase.saveServerConversation(conversation.getKey(), conversation.getValue());
                mMessageChannel.fetchMessages(conversation.getKey(),
                        mCloudDatabase.lastReceivedMessageId(conversation.getKey()), 100);
            }
        });
    }

    @Override
    public void onMessageRead(String peerUid, long messageId) {
        dispatchIm(() -> {
            JCConversationData conversation = mCloudDatabase.queryConversationByServerUid(peerUid);
            if (conversation != null) {
                for (JCConversationMessageData message : mCloudDatabase.markSentMessagesRead(conversation.getId(), messageId)) {
                    onMessageUpdate(conversation.getId(), message);
                }
            }
        });
    }

    /** A logged-in user's own database opens before the app hears of the login; then the contacts are fetched. */
    @Override
    public void onLogin(boolean result, int reason) {
        if (result) {
            mCloudDatabase.open(mContext, mClient.getUserId());
        }
        mListener.onLogin(result, reason);
        if (result) {
            mAccount.refreshContacts(0);
            mMessageChannel.refreshConversation(null, 0);
        }
    }

    @Override
    public void onContactsRefresh(Map<String, Integer> contacts) {
        dispatchIm(() -> {
            mCloudDatabase.replaceServerContacts(contacts);
            mListener.onServerContactChange();
        });
    }

    @Override
    public void onContactsChange() {
        mAccount.refreshContacts(0);
    }

    @Override
    public void onNetChange(int newState, int oldState) {
        mListener.onNetChange();
    }

    @Override
    public void onLogout(int reason) {
        mListener.onLogout(reason);
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        // the app follows login and logout only
    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        mListener.onCallAdd(item);
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        mListener.onCallRemove(item, item.getState() == JCCall.STATE_MISSED);
    }

    @Override
    public void onCallItemUpdate(JCCallItem item) {
        mListener.onCallUpdate(item);
    }
}
