// Stand-in for the lemon engine's client configuration (see Lemon).
package com.justalk.cloud.lemon;

import android.content.Context;

import java.io.File;

public class MtcCliCfg {
    public static void Mtc_CliCfgSetLogLevel(int level) {
        Lemon.cfg.put("logLevel", String.valueOf(level));
    }

    public static void Mtc_CliCfgSetAppVer(String version) {
        Lemon.appVersion = version;
    }

    public static String Mtc_CliCfgGetAppVer() {
        return Lemon.appVersion;
    }

    public static void Mtc_CliCfgSetLogDir(String dir) {
        Lemon.logDir = new File(dir);
    }

    public static String Mtc_CliCfgGetLogDir() {
        return Lemon.logDir == null ? "" : Lemon.logDir.getPath();
    }

    /** The in-process engine needs no context. */
    public static void Mtc_CliCfgSetContext(Context context) {
    }
}
