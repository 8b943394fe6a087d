// Stand-in for the lemon engine's contact relation calls (see Lemon). The cloud keeps each
// account's relations (made when two users message each other); a refresh answers with all of
// them. The app never makes the other calls: they fail.
package com.justalk.cloud.lemon;

import org.json.JSONArray;

import java.util.Map;

public class MtcBuddy implements MtcConstants {

    public static int Mtc_BuddyQueryUsersStatus(int cookie, String userIds, Object param) {
        return ZFAILED;
    }

    public static int Mtc_BuddyQueryUserId(int cookie, String uids) {
        return ZFAILED;
    }

    public static int Mtc_BuddyQueryAccountId(int cookie, String userIds) {
        return ZFAILED;
    }

    /** Answers with every relation of the logged-in account and the cloud's time. */
    public static int Mtc_BuddyRefresh(int cookie, long updateTime) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        JSONArray relations = new JSONArray();
        for (Map.Entry<String, Integer> relation : Lemon.loggedIn.relations.entrySet()) {
            relations.put(Lemon.json("MtcBuddyUidKey", relation.getKey(), "MtcBuddyTypeKey", relation.getValue()));
        }
        Lemon.send("MtcBuddyRefreshOkNotification", cookie, Lemon.json("MtcBuddyRelationsKey", relations,
                "MtcBuddyUpdateTimeKey", System.currentTimeMillis()));
        return ZOK;
    }

    public static int Mtc_BuddyAddRelation(int cookie, int type, String uid, String nickName, String tag) {
        return ZFAILED;
    }

    public static int Mtc_BuddyUpdateRelation(int cookie, int type, String uid, String nickName, String tag, String extra) {
        return ZFAILED;
    }

    public static int Mtc_BuddyRemoveRelation(int cookie, String uid) {
        return ZFAILED;
    }

    public static int Mtc_BuddyImPush(int cookie, String uid, boolean push) {
        return ZFAILED;
    }
}
