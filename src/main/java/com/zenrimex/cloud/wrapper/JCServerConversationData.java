package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A conversation as the cloud last reported it, with its update time.
 */
public class JCServerConversationData {
    private final String mServerUid;
    private final long mUpdateTime;

    JCServerConversationData(Cursor cursor) {
        mServerUid = cursor.getString(cursor.getColumnIndexOrThrow("server_uid"));
        mUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
    }

    public String getServerUid() {
        return mServerUid;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }
}
