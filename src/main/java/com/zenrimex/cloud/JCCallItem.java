/*
 * Holds the data of one call: the peer, direction, media and recording flags, network quality, and
 * the video canvases it gets from the JCMediaDevice passed at construction. Package-private
 * setters update the fields. Most of them also raise a flag in a ChangeParam, but only when the
 * new value differs from the stored one. pickChangeParam hands out the collected flags and starts
 * a new empty set, so each change is reported once. The video start and stop methods cache one
 * canvas per side, so repeated starts reuse it and a stop releases it only once.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

public class JCCallItem {

    private String userId;
    private String displayName;
    private String renderId;
    private int direction;
    private boolean video;
    /**
     * beginTime is in whole seconds and createTime in milliseconds, read from two separate clock
     * calls. If the clock reads 5,999 ms, beginTime becomes 5 and createTime 5999.
     */
    private long beginTime = System.currentTimeMillis() / 1000;
    private long createTime = System.currentTimeMillis();
    private long talkingBeginTime;
    /**
     * Starts at STATE_INIT, so calling setState(STATE_INIT) on a new item raises no state flag.
     */
    private int state = JCCall.STATE_INIT;
    private boolean hold = false;
    private boolean held = false;
    private boolean audioRecord;
    private String audioRecordFilePath;
    private boolean localVideoRecord;
    private String localVideoRecordFilePath;
    private boolean remoteVideoRecord;
    private String remoteVideoRecordFilePath;
    private boolean mute;
    private int audioOutputType;
    private boolean active;
    private boolean uploadVideoStreamSelf;
    private boolean uploadVideoStreamOther;
    private int reason;
    private String serverCallId;
    private String extraParam;
    /**
     * Collects the flags raised by setters since the last pickChangeParam; it is replaced, never
     * cleared in place.
     */
    private ChangeParam changeParam = new ChangeParam();
    /**
     * Both ids stay at -1 until setCallId or setSecondCallId assigns them.
     */
    private long callId = -1;
    private long secondCallId = -1;
    private boolean otherAudioInterrupt;
    /**
     * All four network statuses start at NET_STATUS_NA (-100). Any first real report, such as
     * NET_STATUS_GOOD (1), therefore differs and raises the netStatus flag.
     */
    private int audioNetSendStatus = JCCall.NET_STATUS_NA;
    private int audioNetReceiveStatus = JCCall.NET_STATUS_NA;
    private int videoNetSendStatus = JCCall.NET_STATUS_NA;
    private int videoNetReceiveStatus = JCCall.NET_STATUS_NA;
    private JCMediaDevice mediaDevice;
    private JCMediaDeviceVideoCanvas selfCanvas;
    private JCMediaDeviceVideoCanvas otherCanvas;

    /**
     * The media device given here serves every video start and stop on this item. Both canvases
     * start null, so the first start call on each side creates a canvas.
     */
    JCCallItem(JCMediaDevice mediaDevice) {
        this.mediaDevice = mediaDevice;
        selfCanvas = null;
        otherCanvas = null;
    }

    /**
     * Creates the camera canvas only when none is cached and otherwise returns the cached one. The
     * renderMode of later calls is then ignored: start(A) followed by start(B) returns the canvas
     * built with A until stopSelfVideo clears it.
     */
    public JCMediaDeviceVideoCanvas startSelfVideo(int renderMode) {
        if (selfCanvas == null) {
            selfCanvas = mediaDevice.startCameraVideo(renderMode);
        }

        return selfCanvas;
    }

    /**
     * Releases the canvas through the media device and forgets it, so the next start builds a new
     * one. A second stop in a row finds null and does nothing.
     */
    public void stopSelfVideo() {
        if (selfCanvas != null) {
            mediaDevice.stopVideo(selfCanvas);
            selfCanvas = null;
        }
    }

    /**
     * Uses renderId as it stands at the first call, so setRenderId must run before this. A later
     * change of renderId has no effect on a canvas that is already cached until stopOtherVideo and
     * a new start.
     */
    public JCMediaDeviceVideoCanvas startOtherVideo(int renderMode) {
        if (otherCanvas == null) {
            otherCanvas = mediaDevice.startVideo(renderId, renderMode);
        }

        return otherCanvas;
    }

    /**
     * Same release-and-forget pattern as stopSelfVideo, for the remote canvas.
     */
    public void stopOtherVideo() {
        if (otherCanvas != null) {
            mediaDevice.stopVideo(otherCanvas);
            otherCanvas = null;
        }
    }

    public String toString() {
        return "userId:" + userId + "\n"
                + "displayName:" + displayName + "\n"
                + "renderId:" + renderId + "\n"
                + "direction:" + direction + "\n"
                + "video:" + video + "\n"
                + "beginTime:" + beginTime + "\n"
                + "createTime:" + createTime + "\n"
                + "talkingBeginTime:" + talkingBeginTime + "\n"
                + "state:" + state + "\n"
                + "hold:" + hold + "\n"
                + "held:" + held + "\n"
                + "mute:" + mute + "\n"
                + "audioOutputType:" + audioOutputType + "\n"
                + "audioRecord:" + audioRecord + "\n"
                + "audioRecordFilePath:" + audioRecordFilePath + "\n"
                + "localVideoRecord:" + localVideoRecord + "\n"
                + "localVideoRecordFilePath:" + localVideoRecordFilePath + "\n"
                + "remoteVideoRecord:" + remoteVideoRecord + "\n"
                + "remoteVideoRecordFilePath:" + remoteVideoRecordFilePath + "\n"
                + "active:" + active + "\n"
                + "uploadVideoStreamSelf:" + uploadVideoStreamSelf + "\n"
                + "uploadVideoStreamOther:" + uploadVideoStreamOther + "\n"
                + "reason:" + reason + "\n"
                + "audioNetSendStatus:" + audioNetSendStatus + "\n"
                + "audioNetReceiveStatus:" + audioNetReceiveStatus + "\n"
                + "videoNetSendStatus:" + videoNetSendStatus + "\n"
                + "videoNetReceiveStatus:" + videoNetReceiveStatus + "\n"
                + "serverCallId:" + serverCallId + "\n"
                + "extraParam:" + extraParam;
    }

    /**
     * One flag per reported attribute, all false on a new instance. netStatus covers all four
     * network status fields, and audioRouteType stands for audioOutputType. Path fields, reason,
     * ids and names have no flag.
     */
    public class ChangeParam {
        public boolean state;
        public boolean hold;
        public boolean held;
        public boolean mute;
        public boolean audioRecord;
        public boolean localVideoRecord;
        public boolean remoteVideoRecord;
        public boolean active;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
        public boolean otherAudioInterrupt;
        public boolean audioRouteType;
        public boolean netStatus;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Falls back to the user id when the display name is null or empty. For example, displayName
     * "" with userId "u1" returns "u1".
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? userId : displayName;
    }

    public String getRenderId() {
        return renderId;
    }

    public int getDirection() {
        return direction;
    }

    public boolean getVideo() {
        return video;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Package-private. It returns the millisecond construction time, unlike the seconds-based
     * beginTime.
     */
    long getCreateTime() {
        return createTime;
    }

    public long getTalkingBeginTime() {
        return talkingBeginTime;
    }

    public int getState() {
        return state;
    }

    public boolean getHold() {
        return hold;
    }

    public boolean getHeld() {
        return held;
    }

    public boolean getAudioRecord() {
        return audioRecord;
    }

    public String getAudioRecordFilePath() {
        return audioRecordFilePath;
    }

    public boolean getLocalVideoRecord() {
        return localVideoRecord;
    }

    public String getLocalVideoRecordFilePath() {
        return localVideoRecordFilePath;
    }

    public boolean getRemoteVideoRecord() {
        return remoteVideoRecord;
    }

    public String getRemoteVideoRecordFilePath() {
        return remoteVideoRecordFilePath;
    }

    public boolean getMute() {
        return mute;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    public int getReason() {
        return reason;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public int getAudioNetSendStatus() {
        return audioNetSendStatus;
    }

    /**
     * The four network setters share the single netStatus flag, so a caller learns only that some
     * status changed and must read all four getters.
     */
    void setAudioNetSendStatus(int audioNetSendStatus) {
        if (this.audioNetSendStatus != audioNetSendStatus) {
            this.audioNetSendStatus = audioNetSendStatus;
            this.changeParam.netStatus = true;
        }
    }

    public int getAudioNetReceiveStatus() {
        return audioNetReceiveStatus;
    }

    void setAudioNetReceiveStatus(int audioNetReceiveStatus) {
        if (this.audioNetReceiveStatus != audioNetReceiveStatus) {
            this.audioNetReceiveStatus = audioNetReceiveStatus;
            this.changeParam.netStatus = true;
        }
    }

    public int getVideoNetSendStatus() {
        return videoNetSendStatus;
    }

    void setVideoNetSendStatus(int videoNetSendStatus) {
        if (this.videoNetSendStatus != videoNetSendStatus) {
            this.videoNetSendStatus = videoNetSendStatus;
            this.changeParam.netStatus = true;
        }
    }

    public int getVideoNetReceiveStatus() {
        return videoNetReceiveStatus;
    }

    void setVideoNetReceiveStatus(int videoNetReceiveStatus) {
        if (this.videoNetReceiveStatus != videoNetReceiveStatus) {
            this.videoNetReceiveStatus = videoNetReceiveStatus;
            this.changeParam.netStatus = true;
        }
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setRenderId(String renderId) {
        this.renderId = renderId;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    void setTalkingBeginTime(long talkingBeginTime) {
        this.talkingBeginTime = talkingBeginTime;
    }

    /**
     * Writes and flags only on a real change. Setting STATE_PENDING twice raises the flag once,
     * and after a pick the second identical set reports nothing.
     */
    void setState(int state) {
        if (this.state != state) {
            this.state = state;
            this.changeParam.state = true;
        }
    }

    void setHold(boolean hold) {
        if (this.hold != hold) {
            this.hold = hold;
            this.changeParam.hold = true;
        }
    }

    void setHeld(boolean held) {
        if (this.held != held) {
            this.held = held;
            this.changeParam.held = true;
        }
    }

    void setMute(boolean mute) {
        if (this.mute != mute) {
            this.mute = mute;
            this.changeParam.mute = true;
        }
    }

    void setAudioRecord(boolean audioRecord) {
        if (this.audioRecord != audioRecord) {
            this.audioRecord = audioRecord;
            this.changeParam.audioRecord = true;
        }
    }

    /**
     * Storing a path raises no flag. Only the matching boolean setter, such as setAudioRecord,
     * makes the change visible through pickChangeParam.
     */
    void setAudioRecordFilePath(String audioRecordFilePath) {
        this.audioRecordFilePath = audioRecordFilePath;
    }

    void setLocalVideoRecord(boolean localVideoRecord) {
        if (this.localVideoRecord != localVideoRecord) {
            this.localVideoRecord = localVideoRecord;
            this.changeParam.localVideoRecord = true;
        }
    }

    void setLocalVideoRecordFilePath(String localVideoRecordFilePath) {
        this.localVideoRecordFilePath = localVideoRecordFilePath;
    }

    void setRemoteVideoRecord(boolean remoteVideoRecord) {
        if (this.remoteVideoRecord != remoteVideoRecord) {
            this.remoteVideoRecord = remoteVideoRecord;
            this.changeParam.remoteVideoRecord = true;
        }
    }

    void setRemoteVideoRecordFilePath(String remoteVideoRecordFilePath) {
        this.remoteVideoRecordFilePath = remoteVideoRecordFilePath;
    }

    void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            this.changeParam.active = true;
        }
    }

    void setUploadVideoStreamSelf(boolean uploadVideoStreamSelf) {
        if (this.uploadVideoStreamSelf != uploadVideoStreamSelf) {
            this.uploadVideoStreamSelf = uploadVideoStreamSelf;
            this.changeParam.uploadVideoStreamSelf = true;
        }
    }

    void setUploadVideoStreamOther(boolean uploadVideoStreamOther) {
        if (this.uploadVideoStreamOther != uploadVideoStreamOther) {
            this.uploadVideoStreamOther = uploadVideoStreamOther;
            this.changeParam.uploadVideoStreamOther = true;
        }
    }

    /**
     * Reason, server call id and extra param are stored without any change flag.
     */
    void setReason(int reason) {
        this.reason = reason;
    }

    void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }


    /**
     * Package-private id storage. It takes no part in change tracking.
     */
    void setCallId(long callId) {
        this.callId = callId;
    }

    long getCallId() {
        return callId;
    }

    void setSecondCallId(long callId) {
        this.secondCallId = callId;
    }

    long getSecondCallId() {
        return secondCallId;
    }

    public boolean getOtherAudioInterrupt() {
        return otherAudioInterrupt;
    }

    /**
     * Flags otherAudioInterrupt only when the value flips.
     */
    void setOtherAudioInterrupt(boolean otherAudioInterrupt) {
        if (this.otherAudioInterrupt != otherAudioInterrupt) {
            this.otherAudioInterrupt = otherAudioInterrupt;
            this.changeParam.otherAudioInterrupt = true;
        }
    }

    /**
     * A change of output type is reported under ChangeParam.audioRouteType, since ChangeParam has
     * no field named after audioOutputType.
     */
    void setAudioOutputType(int audioOutputType) {
        if (this.audioOutputType != audioOutputType) {
            this.audioOutputType = audioOutputType;
            this.changeParam.audioRouteType = true;
        }
    }

    /**
     * Returns the current flag set and installs a fresh all-false one, so flags raised later go
     * into the new object. Two picks with no setter in between: the second one returns all false.
     */
    ChangeParam pickChangeParam() {
        ChangeParam changeParam = this.changeParam;

        this.changeParam = new ChangeParam();

        return changeParam;
    }
}
