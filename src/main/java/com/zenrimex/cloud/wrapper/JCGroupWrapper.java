package com.zenrimex.cloud.wrapper;

import com.zenrimex.cloud.JCGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Group requests to the cloud; each completes on the main thread with the group's server uid (its
 * conversation's key), after the group as the cloud now has it is kept here.
 */
public class JCGroupWrapper {

    /** A request that, once done, refetches the group before it completes. */
    private static void request(Supplier<Integer> request, JCCompletionCallback callback) {
        JCCloudManager manager = JCCloudManager.getInstance();
        manager.requestGroup(request, (success, code, groupId) -> {
            if (success) {
                manager.fetchGroup((String) groupId, () -> callback.onComplete(true, 0, groupId));
            } else {
                callback.onComplete(false, code, null);
            }
        });
    }

    /** The user creates the group and owns it (type 257); the members join as given. */
    public static void createGroup(List<JCGroupMember> members, String groupName, int type,
                                   Map<String, Object> customProperties, JCCompletionCallback callback) {
        JCCloudManager manager = JCCloudManager.getInstance();
        List<JCGroupMember> all = new ArrayList<>(members);
        all.add(new JCGroupMember(null, manager.mClient.getUserId(), manager.mClient.getServerUid(),
                manager.mClient.getDisplayName(), 257, 0));
        request(() -> manager.mGroup.createGroup(groupName, type, customProperties, all), callback);
    }

    public static void addMembers(String groupServerUid, List<JCGroupMember> members, JCCompletionCallback callback) {
        request(() -> JCCloudManager.getInstance().mGroup.dealMembers(groupServerUid, members, true), callback);
    }

    public static void changeGroupName(String groupServerUid, String groupName, JCCompletionCallback callback) {
        request(() -> JCCloudManager.getInstance().mGroup.updateGroupName(groupServerUid, groupName), callback);
    }

    /** Changes the user's own display name in the group. */
    public static void changeDisplayName(String groupServerUid, String displayName, JCCompletionCallback callback) {
        JCCloudManager manager = JCCloudManager.getInstance();
        JCGroupMember me = new JCGroupMember(groupServerUid, manager.mClient.getUserId(), manager.mClient.getServerUid(),
                displayName, -1, 0);
        request(() -> manager.mGroup.dealMembers(groupServerUid, Collections.singletonList(me), false), callback);
    }

    public static void leave(String groupServerUid, JCCompletionCallback callback) {
        request(() -> JCCloudManager.getInstance().mGroup.leaveGroup(groupServerUid,
                JCCloudManager.getInstance().mClient.getServerUid()), callback);
    }

    /** The owner dissolves the group. */
    public static void dissolve(String groupServerUid, JCCompletionCallback callback) {
        request(() -> JCCloudManager.getInstance().mGroup.dissolveGroup(groupServerUid), callback);
    }
}
