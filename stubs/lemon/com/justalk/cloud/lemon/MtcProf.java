// Stand-in for the lemon engine's profile store (see Lemon): settings are kept in memory already.
package com.justalk.cloud.lemon;

public class MtcProf {
    public static void Mtc_ProfSaveProvision() {
    }
}
