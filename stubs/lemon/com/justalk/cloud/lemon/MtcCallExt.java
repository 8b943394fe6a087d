// Stand-in for the lemon engine's missed-call query (see Lemon).
package com.justalk.cloud.lemon;

public class MtcCallExt implements MtcConstants {
    public static int Mtc_CallQueryMissed() {
        // the stand-in keeps no calls yet, so there is nothing missed to report
        return Lemon.loggedIn != null ? ZOK : ZFAILED;
    }
}
