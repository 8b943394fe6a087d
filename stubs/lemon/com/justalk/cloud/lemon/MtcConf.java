// Stand-in for the lemon engine's conference calls (the app never reaches them: each fails) (see Lemon).
package com.justalk.cloud.lemon;

public class MtcConf implements MtcConstants {
    public static int Mtc_ConfQueryRoom(int type, String channelId, int cookie) {
        return ZFAILED;
    }

    public static int Mtc_ConfJoin(String uri, int cookie, String password, int role, String info) {
        return ZMAXUINT;
    }

    public static int Mtc_ConfJoinRoom(int regionId, String channelId, int cookie, String displayName, boolean audio, String info) {
        return ZMAXUINT;
    }

    public static int Mtc_ConfLeave(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfCancelReservation(int cookie, int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendBypassData(int confId, String type, String content) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendText(int confId, String to, String content) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendData(int confId, String to, String type, String content) {
        return ZFAILED;
    }

    public static int Mtc_ConfCommand(int confId, String name, String param) {
        return ZFAILED;
    }

    public static int Mtc_ConfStartSend(int confId, int mask) {
        return ZFAILED;
    }

    public static int Mtc_ConfStopSend(int confId, int mask) {
        return ZFAILED;
    }

    public static int Mtc_ConfSubscribeAudio(int confId, boolean on) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetVideoCapture(int confId, String camera) {
        return ZFAILED;
    }

    public static int Mtc_ConfStartCdn(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfStopCdn(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetScreenCapture(int confId, String camera) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetScreenUser(int confId, String uri, Object param) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetAdaptiveAspect(int confId, boolean on, float ratio) {
        return ZFAILED;
    }

    public static String Mtc_ConfGetStatistics(int confId, String kind, String param) {
        return "";
    }

    public static int Mtc_ConfSetProp(int confId, String key, String value) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetRole(int confId, String uri, int mask, int role) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetState(int confId, String uri, int mask, int state) {
        return ZFAILED;
    }

    public static int Mtc_ConfKickUser(int confId, String uri) {
        return ZFAILED;
    }
}
