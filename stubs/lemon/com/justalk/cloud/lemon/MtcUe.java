// Stand-in for the lemon engine's account calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcUe implements MtcConstants {
    public static final String PROPERTY_NAME = "MtcUePropertyNameKey";
    public static final String PROPERTY_VALUE = "MtcUePropertyValueKey";

    /** Creates the account in the cloud; a taken user name fails. */
    public static int Mtc_UeCreate(int type, String userName, String password) {
        if (!Lemon.hasNet) {
            return ZFAILED;
        }
        if (Lemon.ACCOUNTS.putIfAbsent(userName, new Lemon.Account(userName, password)) == null) {
            Lemon.send("MtcUeCreateOkNotification", 0, null);
        } else {
            Lemon.send("MtcUeCreateDidFailNotification", 0, null);
        }
        return ZOK;
    }

    public static String Mtc_UeGetUid() {
        return Lemon.loggedIn == null ? "" : Lemon.loggedIn.uid;
    }

    public static String Mtc_UeGetUri() {
        return Lemon.loggedIn == null ? "" : MtcUser.Mtc_UserFormUri(3, Lemon.openUser);
    }

    public static int Mtc_UeSetProperty(int cookie, String name, String value) {
        if (Lemon.loggedIn == null) {
            return ZFAILED;
        }
        if (value == null) {
            Lemon.loggedIn.properties.remove(name);
        } else {
            Lemon.loggedIn.properties.put(name, value);
        }
        return ZOK;
    }

    /** Answers with the property's value (empty when unset). */
    public static void Mtc_UeGetProperty(int cookie, String name) {
        if (Lemon.loggedIn != null) {
            Lemon.send("MtcUeGetPropertyOkNotification", cookie, Lemon.json(PROPERTY_NAME, name,
                    PROPERTY_VALUE, Lemon.loggedIn.properties.getOrDefault(name, "")));
        }
    }
}
