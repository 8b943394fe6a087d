/*
 * Keeps the list of one-to-one call items and turns app requests into engine requests, then keeps
 * the items in step with the engine's call notifications. Requests such as call, answer, term,
 * mute and recording go to MtcEngine, while hold goes straight to MtcCall; most that succeed
 * change the item and tell every callback through onCallItemUpdate. Engine notifications reach
 * onNotify and are replayed on the client thread, where they add incoming items, mark talking or
 * held, or end and remove items. Adding an item sets the engine's shared hasCalls flag, and each
 * removal recomputes it from whether items remain.
 */
package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one calls through the engine. Items are added when a call goes out or comes in, updated
 * as it is answered, and removed when it ends: OK after talking; ended by this side before talking
 * (hung up while ringing out, or declined) CANCEL; an outgoing call declined or unanswered by the
 * other side CANCELED; an incoming call the caller ended or that rang out MISSED.
 */
class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener {
    /**
     * Read by call() for the login state and the display name sent with an outgoing call.
     */
    private final JCClient mClient;
    private final JCMediaDevice mMediaDevice;
    /**
     * Every dispatch walks a copy of this list, so a callback may add or remove callbacks while it
     * is being told without a ConcurrentModificationException.
     */
    private final List<JCCallCallback> mCallbacks = new ArrayList<>();
    /**
     * Items in the order they were added; an item leaves only when the engine reports its call
     * ended, not when term() is called.
     */
    private final List<JCCallItem> mCallItems = new ArrayList<>();
    /**
     * Only stored and handed back here; it starts as the config built for the 360P mode.
     */
    private MediaConfig mMediaConfig = MediaConfig.generateByMode(MediaConfig.MODE_360P);

    /**
     * The callback given here is the first listener; registering with the engine is what lets
     * onNotify receive call notifications, and destroyObj undoes it.
     */
    JCCallImpl(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        mClient = client;
        mMediaDevice = mediaDevice;
        mCallbacks.add(callback);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Returns the first item flagged active, else falls back to the first item, and is null only
     * for an empty list; with two items and neither active, the first one is returned.
     */
    @Override
    public JCCallItem getActiveCallItem() {
        for (JCCallItem item : mCallItems) {
            if (item.getActive()) {
                return item;
            }
        }
        return mCallItems.isEmpty() ? null : mCallItems.get(0);
    }

    /**
     * Hands out the internal list itself, so callers see later adds and removals, and a change
     * made through it changes what this class tracks.
     */
    @Override
    public List<JCCallItem> getCallItems() {
        return mCallItems;
    }

    @Override
    protected void addCallback(JCCallCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCCallCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Stops notifications before clearing so none lands on emptied lists; items are dropped
     * without any onCallItemRemove.
     */
    @Override
    protected void destroyObj() {
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mCallbacks.clear();
        mCallItems.clear();
    }

    /** Refused when the client is not logged in or a call is already up. */
    @Override
    public boolean call(String userId, boolean video, String extraParam) {
        // Any existing item, even a ringing incoming call, refuses a new outgoing call.
        if (mClient.getState() != JCClient.STATE_LOGINED || !mCallItems.isEmpty()) {
            return false;
        }
        JCParam.Call call = new JCParam.Call();
        call.userId = userId;
        call.video = video;
        call.displayName = mClient.getDisplayName();
        call.extraParam = extraParam;
        // The cookie of a successful result becomes the item's call id, which later notifications
        // are matched against in item().
        JCResult result = MtcEngine.getInstance().call(call);
        if (!result.succ) {
            return false;
        }
        JCCallItem item = new JCCallItem(mMediaDevice);
        item.setCallId(result.cookie);
        item.setUserId(userId);
        // The display name starts as the user id, since nothing about the peer's name is known
        // yet.
        item.setDisplayName(userId);
        item.setDirection(DIRECTION_OUT);
        // Times are kept in whole seconds since the epoch.
        item.setBeginTime(System.currentTimeMillis() / 1000);
        item.setVideo(video);
        item.setExtraParam(extraParam);
        item.setState(STATE_PENDING);
        // The list was empty, so there is no other item to make inactive.
        item.setActive(true);
        add(item);
        return true;
    }

    @Override
    public boolean answer(JCCallItem callItem, boolean video) {
        JCParam.Answer answer = new JCParam.Answer();
        answer.callId = callItem.getCallId();
        answer.video = video;
        if (!MtcEngine.getInstance().answer(answer).succ) {
            return false;
        }
        // The state stays CONNECTING until the talking notification sets TALKING; no callback is
        // told here.
        callItem.setState(STATE_CONNECTING);
        return true;
    }

    @Override
    public boolean term(JCCallItem callItem, int reason, String extraParam) {
        JCParam.Term term = new JCParam.Term();
        term.callId = callItem.getCallId();
        term.reason = reason;
        term.desc = extraParam;
        // Only asks the engine to end the call; the item stays listed until the ended notification
        // sets its final state and removes it.
        return MtcEngine.getInstance().term(term).succ;
    }

    @Override
    public boolean sendMessage(JCCallItem callItem, String messageType, String messageString) {
        JCParam.CallMessage message = new JCParam.CallMessage();
        message.callId = callItem.getCallId();
        message.messageType = messageType;
        message.content = messageString;
        return MtcEngine.getInstance().callStreamData(message).succ;
    }

    /** Holds the call, or resumes it when held; the other side hears of it. */
    @Override
    public boolean hold(JCCallItem callItem) {
        // The engine's hold calls take an int id, so the long id is narrowed; the current hold
        // flag chooses unhold or hold, and the flag flips only on ZOK.
        int callId = (int) callItem.getCallId();
        if ((callItem.getHold() ? MtcCall.Mtc_CallUnhold(callId) : MtcCall.Mtc_CallHold(callId)) != MtcConstants.ZOK) {
            return false;
        }
        callItem.setHold(!callItem.getHold());
        update(callItem);
        return true;
    }

    @Override
    public boolean audioRecord(JCCallItem callItem, boolean enable, String filePath) {
        // The type value and the wanted flag go through media(); the file path travels in
        // optionalValue.
        JCParam.CallMedia media = media(callItem, 5, enable);
        media.optionalValue = filePath;
        if (!MtcEngine.getInstance().callMedia(media).succ) {
            return false;
        }
        callItem.setAudioRecord(enable);
        callItem.setAudioRecordFilePath(filePath);
        update(callItem);
        return true;
    }

    /** Starts or stops recording the own video (local) and the other side's (dst) where that changes. */
    @Override
    public boolean videoRecord(JCCallItem callItem, boolean localEnable, boolean dstEnable, int width, int height,
                               String filePath, boolean audioOn) {
        // Only a side whose wanted state differs from its flag is requested, and ok stays true
        // when both are skipped; wanting local on with remote already matching sends one request
        // with remote false, and ok is its result.
        boolean ok = true;
        if (localEnable != callItem.getLocalVideoRecord()) {
            ok = recordVideo(callItem, false, localEnable, width, height, filePath, audioOn);
        }
        if (dstEnable != callItem.getRemoteVideoRecord()) {
            ok &= recordVideo(callItem, true, dstEnable, width, height, filePath, audioOn);
        }
        // Callbacks are told even when nothing was requested or a request failed; flags change
        // only for requests that succeeded.
        update(callItem);
        return ok;
    }

    private boolean recordVideo(JCCallItem callItem, boolean remote, boolean enable, int width, int height,
                                String filePath, boolean audioOn) {
        // remote decides which side's record flag and file path are set once the request succeeds.
        JCParam.CallMedia media = media(callItem, 6, enable);
        media.remote = remote;
        media.videoRecordWidth = width;
        media.videoRecordHeight = height;
        media.optionalValue = filePath;
        media.bothAudio = audioOn;
        if (!MtcEngine.getInstance().callMedia(media).succ) {
            return false;
        }
        if (remote) {
            callItem.setRemoteVideoRecord(enable);
            callItem.setRemoteVideoRecordFilePath(filePath);
        } else {
            callItem.setLocalVideoRecord(enable);
            callItem.setLocalVideoRecordFilePath(filePath);
        }
        return true;
    }

    /** Switches the microphone between muted and not. */
    @Override
    public boolean mute(JCCallItem callItem) {
        // Asks for the opposite of the current mute flag; the flag flips only after success, so a
        // failed request leaves item and callbacks untouched.
        if (!MtcEngine.getInstance().callMedia(media(callItem, 1, !callItem.getMute())).succ) {
            return false;
        }
        callItem.setMute(!callItem.getMute());
        update(callItem);
        return true;
    }

    /** Switches sending the own video on or off. */
    @Override
    public boolean enableUploadVideoStream(JCCallItem callItem) {
        if (!MtcEngine.getInstance().callMedia(media(callItem, 4, !callItem.getUploadVideoStreamSelf())).succ) {
            return false;
        }
        callItem.setUploadVideoStreamSelf(!callItem.getUploadVideoStreamSelf());
        update(callItem);
        return true;
    }

    @Override
    public boolean becomeActive(JCCallItem callItem) {
        // Leaves exactly one listed item active; an item not in the list leaves all of them
        // inactive, is still sent as an update, and true is returned.
        for (JCCallItem item : mCallItems) {
            item.setActive(item == callItem);
        }
        update(callItem);
        return true;
    }

    @Override
    public String getStatistics() {
        // Uses the active item or its fallback, so statistics come back empty only when there is
        // no call at all.
        JCCallItem item = getActiveCallItem();
        if (item == null) {
            return "";
        }
        JCParam.CallStatistics statistics = new JCParam.CallStatistics();
        statistics.callId = item.getCallId();
        return MtcEngine.getInstance().callStatistics(statistics).text;
    }

    @Override
    public MediaConfig getMediaConfig() {
        return mMediaConfig;
    }

    @Override
    public void updateMediaConfig(MediaConfig mediaConfig) {
        mMediaConfig = mediaConfig;
    }

    /**
     * Shared builder for the recording, mute and upload requests; the caller picks the type value
     * and whether it is enabled.
     */
    private static JCParam.CallMedia media(JCCallItem callItem, int type, boolean enable) {
        JCParam.CallMedia media = new JCParam.CallMedia();
        media.callId = callItem.getCallId();
        media.type = type;
        media.enable = enable;
        return media;
    }

    /**
     * Linear search by call id; null for ids this list does not hold, for example after the item
     * was removed.
     */
    private JCCallItem item(long callId) {
        for (JCCallItem item : mCallItems) {
            if (item.getCallId() == callId) {
                return item;
            }
        }
        return null;
    }

    private void add(JCCallItem item) {
        mCallItems.add(item);
        // Set on every add; the removal branch of onNotify recomputes it.
        MtcEngine.getInstance().hasCalls = true;
        for (JCCallCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onCallItemAdd(item);
        }
    }

    private void update(JCCallItem item) {
        for (JCCallCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onCallItemUpdate(item);
        }
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Every registered listener receives all notifications, so types other than call are
        // ignored here.
        if (notify.type != JCNotify.TYPE_CALL) {
            return;
        }
        JCNotify.CallNotify call = notify.callNotify;
        // The work runs on the client thread, at once when already on the main looper and posted
        // otherwise, so the item list is only touched there.
        JCClientThreadImpl.getInstance().post(() -> {
            if (call.type == 1) {
                JCNotify.Incoming incoming = call.incoming;
                JCCallItem item = new JCCallItem(mMediaDevice);
                item.setCallId(incoming.callId);
                item.setUserId(incoming.userId);
                item.setDisplayName(incoming.displayName);
                item.setDirection(DIRECTION_IN);
                item.setBeginTime(System.currentTimeMillis() / 1000);
                item.setVideo(incoming.video);
                item.setExtraParam(incoming.extraParam);
                item.setState(STATE_PENDING);
                // An incoming call becomes active only when no other call exists; a second one
                // stays inactive until becomeActive picks it.
                item.setActive(mCallItems.isEmpty());
                add(item);
                return;
            }
            JCCallItem item = item(call.callId);
            // Notifications for call ids not in the list are dropped.
            if (item == null) {
                return;
            }
            if (call.type == 2) {
                item.setState(STATE_TALKING);
                item.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                update(item);
            } else if (call.type == 4) {
                item.setHeld(call.held);
                update(item);
            } else {
                // A talking call ends OK; otherwise a reason of REASON_TERM_BY_SELF gives CANCEL,
                // an outgoing call gives CANCELED and an incoming one MISSED; an incoming call
                // still pending that the caller ends with another reason becomes MISSED.
                item.setState(item.getState() == STATE_TALKING ? STATE_OK
                        : call.reason == REASON_TERM_BY_SELF ? STATE_CANCEL
                        : item.getDirection() == DIRECTION_OUT ? STATE_CANCELED : STATE_MISSED);
                item.setReason(call.reason);
                // The item is removed and hasCalls recomputed before callbacks run, so they
                // already see the list without it.
                mCallItems.remove(item);
                MtcEngine.getInstance().hasCalls = !mCallItems.isEmpty();
                for (JCCallCallback callback : new ArrayList<>(mCallbacks)) {
                    // The description passed to callbacks is always empty.
                    callback.onCallItemRemove(item, call.reason, "");
                }
            }
        });
    }
}
