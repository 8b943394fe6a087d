// Stand-in for the lemon engine's account settings (see Lemon): the settings are kept.
package com.justalk.cloud.lemon;

public class MtcUeDb {
    public static void Mtc_UeDbSetUserName(String userName) {
        Lemon.cfg.put("userName", userName);
    }

    public static String Mtc_UeDbGetUserName() {
        return Lemon.cfg.getOrDefault("userName", "");
    }

    public static void Mtc_UeDbSetNetwork(String network) {
        Lemon.cfg.put("network", network == null ? "" : network);
    }

    public static void Mtc_UeDbSetAppKey(String appKey) {
        Lemon.cfg.put("appKey", appKey);
    }

    public static void Mtc_UeDbSetPassword(String password) {
        Lemon.cfg.put("password", password);
    }

    public static void Mtc_UeDbSetIdType(int type) {
        Lemon.cfg.put("idType", String.valueOf(type));
    }
}
