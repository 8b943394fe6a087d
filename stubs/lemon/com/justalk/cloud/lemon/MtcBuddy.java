// Stand-in for the lemon engine's contact relation calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcBuddy implements MtcConstants {
    public static int Mtc_BuddyQueryUsersStatus(int cookie, String userIds, Object param) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyQueryUserId(int cookie, String uids) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyQueryAccountId(int cookie, String userIds) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyRefresh(int cookie, long updateTime) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyAddRelation(int cookie, int type, String uid, String nickName, String tag) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyUpdateRelation(int cookie, int type, String uid, String nickName, String tag, String extra) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyRemoveRelation(int cookie, String uid) {
        throw new UnsupportedOperationException("[main]");
    }

    public static int Mtc_BuddyImPush(int cookie, String uid, boolean push) {
        throw new UnsupportedOperationException("[main]");
    }
}
