// Stand-in for the lemon engine's file store calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcFs2 implements MtcConstants {
    public static int Mtc_Fs2Upload(int cookie, String uid, String path, int expireTime) {
        throw new UnsupportedOperationException("[media]");
    }

    public static int Mtc_Fs2Download(int cookie, String uri, String path, int flag) {
        throw new UnsupportedOperationException("[media]");
    }

    public static int Mtc_Fs2CancelUpload(int cookie, String path) {
        throw new UnsupportedOperationException("[media]");
    }

    public static int Mtc_Fs2CancelDownload(int cookie, String uri) {
        throw new UnsupportedOperationException("[media]");
    }
}
