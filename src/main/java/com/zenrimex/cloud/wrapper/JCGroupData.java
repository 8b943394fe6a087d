/*
 * Reads a group's server uid and name from the cursor's current row, in the "server_uid" and
 * "name" columns; both stay fixed after construction.
 */
package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A group the user belongs to.
 */
public class JCGroupData {
    private final String mServerUid;
    private final String mName;

    /**
     * Throws if either column is missing from the cursor.
     */
    JCGroupData(Cursor cursor) {
        mServerUid = cursor.getString(cursor.getColumnIndexOrThrow("server_uid"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    public String getServerUid() {
        return mServerUid;
    }

    public String getName() {
        return mName;
    }
}
