// Stand-in for the lemon engine's conference settings (see Lemon): the settings are kept.
package com.justalk.cloud.lemon;

public class MtcConfDb {
    public static void Mtc_ConfDbSetStsEnable(boolean enable) {
        Lemon.cfg.put("confStsEnable", String.valueOf(enable));
    }

    public static void Mtc_ConfDbSetMtuSize(int size) {
        Lemon.cfg.put("confMtu", String.valueOf(size));
    }
}
