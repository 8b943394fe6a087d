/*
 * Copies one row of a messages query into an object that never changes, reading all fifteen
 * columns by name from the cursor's current row; a missing column throws. The objects reach the
 * app through JCCloudManager's onMessageAdd, onMessageUpdate and onMessageDelete. Since the fields
 * are final, a state or file change reaches the listener as the object the database call returns.
 */
package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A message row. Direction 0 sent, 1 received; state 0 sending, 1 sent, 2 delivered, 3 failed,
 * 5 received, 6 read. Sizes are in bytes, the duration in seconds.
 */
public class JCConversationMessageData {
    private final long mId;
    private final String mContentType;
    private final int mDirection;
    private final String mContent;
    /**
     * For a received message this is the sender's info JSON, or null when that info is empty. For
     * file messages it carries duration, size and thumb keys.
     */
    private final String mExtra;
    private final String mFilePath;
    /**
     * For a received file message, the same fs: uri as the content.
     */
    private final String mFileUrl;
    /**
     * Set once the sender's thumbnail has downloaded into the chat files dir, named after the
     * cloud message id with a _thumb suffix.
     */
    private final String mThumbPath;
    /**
     * For received file messages, the cloud message id as a decimal string.
     */
    private final String mUniqueId;
    private final long mTranferSize;
    private final long mTotalSize;
    /**
     * Received messages are inserted as 5. A send result moves a sent message to 2 on success or
     * to 3 on failure.
     */
    private final int mState;
    private final int mDuration;
    private final String mDisplayName;
    private final long mTimestamp;

    JCConversationMessageData(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        mContentType = cursor.getString(cursor.getColumnIndexOrThrow("content_type"));
        mDirection = cursor.getInt(cursor.getColumnIndexOrThrow("direction"));
        mContent = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        mExtra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
        mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        mFileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
        mThumbPath = cursor.getString(cursor.getColumnIndexOrThrow("thumb_path"));
        mUniqueId = cursor.getString(cursor.getColumnIndexOrThrow("unique_id"));
        mTranferSize = cursor.getLong(cursor.getColumnIndexOrThrow("transfer_size"));
        mTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
        mState = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        mDuration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        mTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
    }

    public long getId() {
        return mId;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getDirection() {
        return mDirection;
    }

    public String getContent() {
        return mContent;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public long getTranferSize() {
        return mTranferSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public int getState() {
        return mState;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
