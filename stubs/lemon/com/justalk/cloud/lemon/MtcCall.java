// Stand-in for the lemon engine's call calls (see Lemon): calls ring, are answered, held or end
// through the in-memory cloud; there is no audio or video. A recording is a plain file at its
// path, and statistics tell what the call keeps.
package com.justalk.cloud.lemon;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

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

    public static int Mtc_CallHold(int callId) {
        return hold(callId, true);
    }

    public static int Mtc_CallUnhold(int callId) {
        return hold(callId, false);
    }

    private static int hold(int callId, boolean hold) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        return call != null && Lemon.loggedIn != null && Lemon.hold(call, Lemon.loggedIn.uid, hold) ? ZOK : ZFAILED;
    }

    /** Starts a recording of the talking call: a plain file at the path, there being no media here. */
    private static int record(int callId, String kind, String path) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null || !call.talking || call.recordings.containsKey(kind)) {
            return ZFAILED;
        }
        try {
            Files.write(new File(path).toPath(),
                    ("call " + callId + " " + kind + " recording, no media\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return ZFAILED;
        }
        call.recordings.put(kind, path);
        return ZOK;
    }

    private static int stopRecord(int callId, String kind) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        return call != null && call.recordings.remove(kind) != null ? ZOK : ZFAILED;
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        return inCall(callId);
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return inCall(callId);
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.mute = mute;
        return ZOK;
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        return inCall(callId);
    }

    /** state: 1852992876 sends the own video, any other stops it. */
    public static int Mtc_CallVideoSetSend(int callId, int state) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null) {
            return ZFAILED;
        }
        call.videoSend = state == 1852992876;
        return ZOK;
    }

    public static int Mtc_CallRecCallStart(int callId, String path, short type) {
        return record(callId, "call", path);
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return stopRecord(callId, "call");
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String path, int width, int height, String info) {
        return record(callId, "received video", path);
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return stopRecord(callId, "received video");
    }

    public static int Mtc_CallRecSendVideoStart(int callId, String path, int width, int height, String info) {
        return record(callId, "sent video", path);
    }

    public static int Mtc_CallRecSendVideoStop(int callId) {
        return stopRecord(callId, "sent video");
    }

    /** Data sent in a call reaches the other party's call, as "type content". */
    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String type, String content) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        if (call == null || Lemon.loggedIn == null) {
            return ZFAILED;
        }
        String to = Lemon.loggedIn.uid.equals(call.callerUid) ? call.calleeUid : call.callerUid;
        call.messages.computeIfAbsent(to, uid -> new CopyOnWriteArrayList<>()).add(type + " " + content);
        return ZOK;
    }

    public static int Mtc_CallInfo(int callId, String content) {
        return inCall(callId);
    }

    public static String Mtc_CallGetAudioStat(int callId) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        return call == null ? "" : "mute " + call.mute;
    }

    public static String Mtc_CallGetVideoStat(int callId) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        return call == null ? "" : "send " + call.videoSend;
    }

    /** The call's state, and how long it has been talking. */
    public static String Mtc_CallGetMptStat(int callId) {
        Lemon.Call call = Lemon.CALLS.get(callId);
        return call == null ? "" : call.talking
                ? "talking " + (SystemClock.uptimeMillis() - call.talkingSince) / 1000 + " s" : "ringing";
    }

    /** Tells the caller the call rings; the stand-in's callers need no telling. */
    public static void Mtc_CallAlert(int callId, int cookie, int type, boolean withInfo) {
    }
}
