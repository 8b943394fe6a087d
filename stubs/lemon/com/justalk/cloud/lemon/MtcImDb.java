// Stand-in for the lemon engine's message settings (see Lemon): the setting is kept.
package com.justalk.cloud.lemon;

public class MtcImDb {
    public static void Mtc_ImDbSetAutoRecv(boolean autoRecv) {
        Lemon.cfg.put("imAutoRecv", String.valueOf(autoRecv));
    }
}
