package com.zenrimex.cloud.wrapper;

/**
 * A group found by a search, with the member whose name matched (null when the group name did).
 */
public class JCGroupSearchData {
    private final JCGroupData mGroup;
    private final JCGroupMemberData mMember;

    JCGroupSearchData(JCGroupData group, JCGroupMemberData member) {
        mGroup = group;
        mMember = member;
    }

    public JCGroupData getGroup() {
        return mGroup;
    }

    public JCGroupMemberData getMember() {
        return mMember;
    }
}
