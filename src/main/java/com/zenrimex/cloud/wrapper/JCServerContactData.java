package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A contact relation kept by the cloud; type 18 is the user's own entry.
 */
public class JCServerContactData {
    private final String mServerUid;
    private final int mType;

    JCServerContactData(Cursor cursor) {
        mServerUid = cursor.getString(cursor.getColumnIndexOrThrow("server_uid"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
    }

    public String getServerUid() {
        return mServerUid;
    }

    public int getType() {
        return mType;
    }
}
