// Stand-in for the lemon engine's log calls (see Lemon): lines go to mtc.log in the log folder.
package com.justalk.cloud.lemon;

public class MtcUtil {
    public static void Mtc_AnyLogInfoStr(String tag, String message) {
        Lemon.log("I", tag, message);
    }

    public static void Mtc_AnyLogErrStr(String tag, String message) {
        Lemon.log("E", tag, message);
    }

    public static void Mtc_AnyLogDbgStr(String tag, String message) {
        Lemon.log("D", tag, message);
    }
}
