// Stand-in for the lemon engine's call settings (see Lemon): the settings are kept.
package com.justalk.cloud.lemon;

public class MtcCallDb {
    public static void Mtc_CallDbSetStsEnable(boolean enable) {
        Lemon.cfg.put("callStsEnable", String.valueOf(enable));
    }

    public static void Mtc_CallDbSetVideoMtuSize(int size) {
        Lemon.cfg.put("callVideoMtu", String.valueOf(size));
    }

    public static void Mtc_CallDbSetTtoRecv(boolean enable) {
        Lemon.cfg.put("callTtoRecv", String.valueOf(enable));
    }

    public static void Mtc_CallDbSetTtoSend(boolean enable) {
        Lemon.cfg.put("callTtoSend", String.valueOf(enable));
    }
}
