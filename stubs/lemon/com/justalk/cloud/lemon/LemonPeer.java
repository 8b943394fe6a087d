// Part of the lemon engine stand-in (see Lemon): lets a test or the start act as, or look at,
// another account of the in-memory cloud.
package com.justalk.cloud.lemon;

public final class LemonPeer {
    private LemonPeer() {
    }

    /** The nickname the cloud keeps for a user ("" when unset, null for an unknown user). */
    public static String nickname(String userName) {
        Lemon.Account account = Lemon.ACCOUNTS.get(userName);
        return account == null ? null : account.properties.getOrDefault("Basic.NickName", "");
    }
}
