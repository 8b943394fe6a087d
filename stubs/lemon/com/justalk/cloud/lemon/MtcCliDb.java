// Stand-in for the lemon engine's client settings database (see Lemon): the settings are kept.
package com.justalk.cloud.lemon;

public class MtcCliDb {
    public static void Mtc_CliDbApplyAll() {
    }

    public static void Mtc_CliDbSetHttpProxy(String proxy) {
        Lemon.cfg.put("httpProxy", proxy == null ? "" : proxy);
    }

    public static void Mtc_CliDbSetStsEnable(boolean enable) {
        Lemon.cfg.put("stsEnable", String.valueOf(enable));
    }

    public static void Mtc_CliDbSetStsUploadType(int type) {
        Lemon.cfg.put("stsUploadType", String.valueOf(type));
    }

    public static void Mtc_CliDbSetStsLoginEnable(boolean enable) {
        Lemon.cfg.put("stsLoginEnable", String.valueOf(enable));
    }

    public static void Mtc_CliDbSetCommonMtuSize(int size) {
        Lemon.cfg.put("commonMtu", String.valueOf(size));
    }
}
