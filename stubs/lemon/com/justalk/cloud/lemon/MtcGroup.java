// Stand-in for the lemon engine's group calls (see Lemon). Each request is answered with
// MtcGroupOperationOkNotification or MtcGroupOperationDidFailNotification (cookie, group id); a
// refresh answers with the group's properties, then its relations (two notifications with the
// request's cookie). The app never invites, comments or sets push:
// those calls fail.
package com.justalk.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MtcGroup implements MtcConstants {
    private static final int OWNER = 257;

    private static void answer(int cookie, Lemon.Group group, boolean ok) {
        Lemon.send(ok ? "MtcGroupOperationOkNotification" : "MtcGroupOperationDidFailNotification", cookie,
                Lemon.json("MtcGroupIdKey", group == null ? "" : group.id));
    }

    private static boolean isOwner(Lemon.Group group) {
        Object[] me = group.members.get(Lemon.loggedIn.uid);
        return me != null && (int) me[0] == OWNER;
    }

    /** A member's uri is its server uid here. */
    private static void addMembers(Lemon.Group group, JSONArray members) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            String uid = member.getString("UserUri");
            Object[] known = group.members.get(uid);
            group.members.put(uid, new Object[]{member.optInt("RelationType", known == null ? 259 : (int) known[0]),
                    member.optString("DisplayName", known == null ? "" : (String) known[1])});
        }
    }

    public static int Mtc_GroupRefresh(int cookie, String groupId, long updateTime) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (group == null || !group.members.containsKey(Lemon.loggedIn.uid)) {
            Lemon.send("MtcGroupRefreshDidFailNotification", cookie, Lemon.json("MtcGroupIdKey", groupId));
            return ZOK;
        }
        Lemon.send("MtcGroupRefreshOkNotification", cookie, Lemon.json("MtcGroupIdKey", group.id, "MtcGroupNameKey", group.name));
        JSONArray relations = new JSONArray();
        for (Map.Entry<String, Object[]> member : group.members.entrySet()) {
            Lemon.Account account = Lemon.byUid(member.getKey());
            relations.put(Lemon.json("MtcGroupUidKey", member.getKey(), "MtcGroupRelationTypeKey", member.getValue()[0],
                    "MtcGroupDisplayNameKey", member.getValue()[1], "MtcGroupUserNameKey", account == null ? "" : account.userName));
        }
        Lemon.send("MtcGroupGetRelationsOkNotification", cookie, Lemon.json("MtcGroupRelationsKey", relations));
        return ZOK;
    }

    /** The creator becomes the owner. */
    public static int Mtc_GroupCreate(int cookie, int type, String name, String properties, String members) {
        if (Lemon.loggedIn == null || !Lemon.hasNet) {
            return ZFAILED;
        }
        Lemon.Group group = new Lemon.Group(name);
        try {
            addMembers(group, new JSONArray(members));
        } catch (JSONException e) {
            return ZFAILED;
        }
        Object[] me = group.members.get(Lemon.loggedIn.uid);
        group.members.put(Lemon.loggedIn.uid, new Object[]{OWNER, me == null ? "" : me[1]});
        Lemon.GROUPS.put(group.id, group);
        answer(cookie, group, true);
        return ZOK;
    }

    /** The owner renames the group ("Name"). */
    public static int Mtc_GroupSetProperties(int cookie, String groupId, String properties) {
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (Lemon.loggedIn == null || !Lemon.hasNet || group == null) {
            return ZFAILED;
        }
        boolean ok = isOwner(group);
        if (ok) {
            try {
                group.name = new JSONObject(properties).optString("Name", group.name);
            } catch (JSONException e) {
                return ZFAILED;
            }
        }
        answer(cookie, group, ok);
        return ZOK;
    }

    /** The owner dissolves the group. */
    public static int Mtc_GroupRemove(int cookie, String groupId) {
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (Lemon.loggedIn == null || !Lemon.hasNet || group == null) {
            return ZFAILED;
        }
        boolean ok = isOwner(group);
        if (ok) {
            Lemon.GROUPS.remove(groupId);
        }
        answer(cookie, group, ok);
        return ZOK;
    }

    /** Removes a member (a member leaving). */
    public static int Mtc_GroupRemoveRelation(int cookie, String groupId, String uid) {
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (Lemon.loggedIn == null || !Lemon.hasNet || group == null) {
            return ZFAILED;
        }
        boolean ok = group.members.remove(uid) != null;
        answer(cookie, group, ok);
        return ZOK;
    }

    /** Adds, updates (display names) and removes members; members may change themselves, the owner anyone. */
    public static int Mtc_GroupSetRelations(int cookie, String groupId, String relations) {
        Lemon.Group group = Lemon.GROUPS.get(groupId);
        if (Lemon.loggedIn == null || !Lemon.hasNet || group == null || !group.members.containsKey(Lemon.loggedIn.uid)) {
            return ZFAILED;
        }
        try {
            JSONObject changes = new JSONObject(relations);
            addMembers(group, changes.getJSONArray("ListToAdd"));
            addMembers(group, changes.getJSONArray("ListToUpdate"));
            JSONArray removed = changes.getJSONArray("ListToRemove");
            for (int i = 0; i < removed.length(); i++) {
                group.members.remove(removed.getString(i));
            }
        } catch (JSONException e) {
            return ZFAILED;
        }
        answer(cookie, group, true);
        return ZOK;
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
