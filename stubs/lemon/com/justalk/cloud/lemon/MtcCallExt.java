// Stand-in for the lemon engine's missed-call query (see Lemon): the stand-in keeps calls only while
// they ring or go on, so it has no missed calls to report.
package com.justalk.cloud.lemon;

public class MtcCallExt implements MtcConstants {
    public static int Mtc_CallQueryMissed() {
        return Lemon.loggedIn != null ? ZOK : ZFAILED;
    }
}
