package com.zenrimex.cloud;

/**
 * A group member as the app hands it to the group calls: member type 257 is the owner, 259 a
 * member.
 */
public class JCGroupMember {
    public final String groupServerUid;
    public final String userId;
    public final String serverUid;
    public final String displayName;
    public final int memberType;
    public final int changeState;

    public JCGroupMember(String groupServerUid, String userId, String serverUid, String displayName,
                         int memberType, int changeState) {
        this.groupServerUid = groupServerUid;
        this.userId = userId;
        this.serverUid = serverUid;
        this.displayName = displayName;
        this.memberType = memberType;
        this.changeState = changeState;
    }
}
