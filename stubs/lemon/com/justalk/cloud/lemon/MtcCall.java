// Stand-in for the lemon engine's call calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcCall implements MtcConstants {
    public static int Mtc_CallJ(String uri, int cookie, String info) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static String Mtc_CallGetName(int callId) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallTerm(int callId, int reason, String desc) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallAnswer(int callId, int cookie, boolean audio, boolean video) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallCameraDetach(int callId) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallVideoSetSend(int callId, int state) {
        throw new UnsupportedOperationException("[calls]");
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

    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String type, String content) {
        throw new UnsupportedOperationException("[calls]");
    }

    public static int Mtc_CallInfo(int callId, String content) {
        throw new UnsupportedOperationException("[calls]");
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

    public static void Mtc_CallAlert(int callId, int cookie, int type, boolean withInfo) {
        throw new UnsupportedOperationException("[calls]");
    }
}
