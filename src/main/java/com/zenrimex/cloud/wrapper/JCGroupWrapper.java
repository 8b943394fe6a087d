package com.zenrimex.cloud.wrapper;

import com.zenrimex.cloud.JCGroupMember;

import java.util.List;
import java.util.Map;

/**
 * Group requests to the cloud; each completes on the main thread.
 */
public class JCGroupWrapper {

    public static void createGroup(List<JCGroupMember> members, String groupName, int type,
                                   Map<String, Object> customProperties, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static void addMembers(String groupServerUid, List<JCGroupMember> members, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static void changeGroupName(String groupServerUid, String groupName, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static void changeDisplayName(String groupServerUid, String displayName, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static void leave(String groupServerUid, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }

    public static void dissolve(String groupServerUid, JCCompletionCallback callback) {
        throw new UnsupportedOperationException("[groups]");
    }
}
