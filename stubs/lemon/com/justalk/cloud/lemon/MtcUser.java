// Stand-in for the lemon engine's user uri helpers (see Lemon): a user id's uri is "username:<id>".
package com.justalk.cloud.lemon;

public class MtcUser {
    private static final String PREFIX = "username:";

    public static String Mtc_UserFormUri(int type, String id) {
        return id == null || id.isEmpty() ? "" : PREFIX + id;
    }

    public static String Mtc_UserGetId(String uri) {
        return Mtc_UserIsValidUri(uri) ? uri.substring(PREFIX.length()) : "";
    }

    public static boolean Mtc_UserIsValidUri(String uri) {
        return uri != null && uri.startsWith(PREFIX) && uri.length() > PREFIX.length();
    }
}
