package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups in the cloud: create, fetch, rename, dissolve, leave, add members and change a member's
 * display name. Each request returns the cookie its result will carry (-1 when it could not be
 * sent); results reach the callback on the client thread. Call from the client thread, so that a
 * fetch is registered before its answer comes.
 */
public class JCGroup implements MtcEngine.MtcNotifyListener {

    public interface Callback {
        void onGroupResult(int cookie, boolean result, String groupId);

        /** members: user id, server uid, display name and member type (257 owner) of each. */
        void onGroupFetch(int cookie, boolean result, String groupId, String name, List<JCGroupMember> members);
    }

    private final Callback mCallback;

    private JCGroup(Callback callback) {
        mCallback = callback;
    }

    public static JCGroup create(Callback callback) {
        JCGroup group = new JCGroup(callback);
        MtcEngine.getInstance().addMtcNotifyListener(group);
        return group;
    }

    private static int cookie(JCResult result) {
        return result.succ ? result.cookie : -1;
    }

    public int createGroup(String name, int type, Map<String, Object> customProperties, List<JCGroupMember> members) {
        JCParam.GroupCreate create = new JCParam.GroupCreate();
        create.groupName = name;
        create.type = type;
        create.customProperties = customProperties;
        create.members = new ArrayList<>();
        for (JCGroupMember member : members) {
            JCParam.GroupCreateMember createMember = new JCParam.GroupCreateMember();
            createMember.uid = member.serverUid;
            createMember.userId = member.userId;
            createMember.memberType = member.memberType;
            createMember.displayName = member.displayName;
            create.members.add(createMember);
        }
        return cookie(MtcEngine.getInstance().createGroup(create));
    }

    public int fetchGroup(String groupId) {
        JCParam.GroupFetch fetch = new JCParam.GroupFetch();
        fetch.groupId = groupId;
        return cookie(MtcEngine.getInstance().fetchGroup(fetch));
    }

    public int updateGroupName(String groupId, String name) {
        JCParam.GroupUpdate update = new JCParam.GroupUpdate();
        update.groupId = groupId;
        update.groupName = name;
        return cookie(MtcEngine.getInstance().updateGroup(update));
    }

    public int dissolveGroup(String groupId) {
        JCParam.GroupDissolve dissolve = new JCParam.GroupDissolve();
        dissolve.groupId = groupId;
        return cookie(MtcEngine.getInstance().dissolveGroup(dissolve));
    }

    /** The member (by server uid) leaves the group. */
    public int leaveGroup(String groupId, String serverUid) {
        JCParam.GroupLeave leave = new JCParam.GroupLeave();
        leave.groupId = groupId;
        leave.uid = serverUid;
        return cookie(MtcEngine.getInstance().leaveGroup(leave));
    }

    /** Adds the members (add true) or updates their type and display name. */
    public int dealMembers(String groupId, List<JCGroupMember> members, boolean add) {
        JCParam.GroupDealMembers deal = new JCParam.GroupDealMembers();
        deal.groupId = groupId;
        deal.dealMembers = new ArrayList<>();
        for (JCGroupMember member : members) {
            JCParam.GroupDealMember dealMember = new JCParam.GroupDealMember();
            dealMember.dealType = add ? 0 : 2;
            dealMember.uid = member.serverUid;
            dealMember.userId = member.userId;
            dealMember.memberType = member.memberType;
            dealMember.displayName = member.displayName;
            deal.dealMembers.add(dealMember);
        }
        return cookie(MtcEngine.getInstance().dealGroupMembers(deal));
    }

    @Override
    public void onNotify(JCNotify notify) {
        if (notify.type != JCNotify.TYPE_GROUP) {
            return;
        }
        JCNotify.GroupNotify group = notify.groupNotify;
        JCClientThreadImpl.getInstance().post(() -> {
            if (group.type == 1 || group.type == 2) {
                mCallback.onGroupResult(notify.cookie, group.type == 1, group.groupId);
            } else {
                mCallback.onGroupFetch(notify.cookie, group.type == 3, group.groupId, group.name, group.members);
            }
        });
    }
}
