// Stand-in for the lemon engine's group calls (see Lemon).
package com.justalk.cloud.lemon;

public class MtcGroup implements MtcConstants {
    public static int Mtc_GroupRefresh(int cookie, String groupId, long updateTime) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupCreate(int cookie, int type, String name, String properties, String members) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupSetProperties(int cookie, String groupId, String properties) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupRemove(int cookie, String groupId) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupRemoveRelation(int cookie, String groupId, String uid) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupSetRelations(int cookie, String groupId, String relations) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static int Mtc_GroupInviteRelation(int cookie, String groupId, String uid, int type, String info) {
        return ZFAILED;
    }

    public static int Mtc_GroupRefuseRelation(int cookie, long inviteId, String info) {
        return ZFAILED;
    }

    public static int Mtc_GroupUpdateIndividualRelation(int cookie, String groupId, String uid, String nickName, String tag) {
        return ZFAILED;
    }

    public static int Mtc_GroupImPush(int cookie, String groupId, boolean push) {
        return ZFAILED;
    }
}
