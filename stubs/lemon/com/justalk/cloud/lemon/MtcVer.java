// Stand-in for the lemon engine's version call (see Lemon).
package com.justalk.cloud.lemon;

public class MtcVer {
    public static String Mtc_GetLemonVersion() {
        return "stand-in";
    }
}
