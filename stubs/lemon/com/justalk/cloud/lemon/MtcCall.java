// Stand-in for the lemon engine's call calls (see Lemon): calls ring, are answered or end through
// the in-memory cloud; there is no audio or video. Recording and statistics are reached by no job
// and fail.
package com.justalk.cloud.lemon;

import org.json.JSONException;
import org.json.JSONObject;

public class MtcCall implements MtcConstants {

    private static int inCall(int callId) {
        return Lemon.CALLS.containsKey(callId) ? ZOK : ZFAILED;
    }

    /** Calls the user the uri names; ZMAXUINT when it cannot (no login, no network, nobody). */
    public static int Mtc_CallJ(String uri, int cookie, String info) {
        Lemon.Account callee = Lemon.ACCOUNTS.get(MtcUser.Mtc_UserGetId(uri));
        if (Lemon.loggedIn == null || !Lemon.hasNet || callee == null) {
            return ZMAXUINT;
        }
        try {
            return Lemon.call(Lemon.loggedIn.uid, callee.uid, new JSONObject(info)).id;
        } catch (JSONException e) {
            return ZMAXUINT;
        }
    }

    /** The user id of the other party. */
    public static String Mtc_CallGetName(int callId) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null || Lemon.loggedIn == null) {
            return "";
        }
        Lemon.Account other = Lemon.byUid(Lemon.loggedIn.uid.equals(call.callerUid) ? call.calleeUid : call.callerUid);
        return other == null ? "" : other.userName;
    }

    public static int Mtc_CallTerm(int callId, int reason, String desc) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null || Lemon.loggedIn == null) {
            return ZFAILED;
        }
        Lemon.endCall(call, Lemon.loggedIn.uid);
        return ZOK;
    }

    public static int Mtc_CallAnswer(int callId, int cookie, boolean audio, boolean video) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null || call.talking || Lemon.loggedIn == null || !Lemon.loggedIn.uid.equals(call.calleeUid)) {
            return ZFAILED;
        }
        Lemon.answerCall(call);
        return ZOK;
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        return inCall(callId);
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return inCall(callId);
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        return inCall(callId);
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        return inCall(callId);
    }

    public static int Mtc_CallVideoSetSend(int callId, int state) {
        return inCall(callId);
    }

    public static int Mtc_CallRecCallStart(int callId, String path, short type) {
        return ZFAILED;
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String path, int width, int height, String info) {
        return ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return ZFAILED;
    }

    public static int Mtc_CallRecSendVideoStart(int callId, String path, int width, int height, String info) {
        return ZFAILED;
    }

    public static int Mtc_CallRecSendVideoStop(int callId) {
        return ZFAILED;
    }

    /** Data sent in a call reaches the other party; the stand-in keeps none of it. */
    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String type, String content) {
        return inCall(callId);
    }

    public static int Mtc_CallInfo(int callId, String content) {
        return inCall(callId);
    }

    public static String Mtc_CallGetAudioStat(int callId) {
        return "";
    }

    public static String Mtc_CallGetVideoStat(int callId) {
        return "";
    }

    public static String Mtc_CallGetMptStat(int callId) {
        return "";
    }

    /** Tells the caller the call rings; the stand-in's callers need no telling. */
    public static void Mtc_CallAlert(int callId, int cookie, int type, boolean withInfo) {
    }
}
