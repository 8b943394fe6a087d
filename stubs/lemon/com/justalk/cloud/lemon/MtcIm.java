// Stand-in for the lemon engine's instant message calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcIm implements MtcConstants {
    public static int Mtc_ImSendInfo(int cookie, String to, String type, String content, String info) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static int Mtc_ImRefresh(int cookie, String uid, long lastQueryTime) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static int Mtc_ImRecv(int cookie, String uid, long startMsgId, int count, boolean pack) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static void Mtc_ImSetReadStatus(int cookie, String uid, long messageId) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static int Mtc_ImMarkRead(int cookie, String uid, long messageId) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static int Mtc_ImMarkRecv(int cookie, String uid, long messageId) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static int Mtc_ImDrawback(int cookie, String uid, String content, int messageId, String info) {
        throw new UnsupportedOperationException("[messaging]");
    }

    public static void Mtc_ImNotifyEnd(String label, long id) {
        throw new UnsupportedOperationException("[messaging]");
    }
}
