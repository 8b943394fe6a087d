/*
 * Holds one group member read from a cursor's current row: its member server uid, user id, display
 * name and role as an int, all fixed once built and exposed only through getters.
 */
package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A member of a group: role 257 owner, 259 member.
 */
public class JCGroupMemberData {
    private final String mMemberServerUid;
    private final String mUserId;
    private final String mDisplayName;
    private final int mRole;

    /**
     * getColumnIndexOrThrow makes a cursor lacking any of the four columns throw
     * IllegalArgumentException, and the cursor must already be positioned on the row to read.
     */
    JCGroupMemberData(Cursor cursor) {
        mMemberServerUid = cursor.getString(cursor.getColumnIndexOrThrow("member_server_uid"));
        mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        mRole = cursor.getInt(cursor.getColumnIndexOrThrow("role"));
    }

    public String getMemberServerUid() {
        return mMemberServerUid;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getRole() {
        return mRole;
    }
}
