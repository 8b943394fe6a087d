/*
 * Copies one row of a conversations query into an object that never changes. The constructor reads
 * all eleven columns by name from the cursor's current row, so the caller must move the cursor to
 * a row first and the query must select every column. JCCloudManager looks conversations up by
 * server uid and files messages under the id.
 */
package com.zenrimex.cloud.wrapper;

import android.database.Cursor;

/**
 * A conversation row: type 0 one-to-one, 1 group.
 */
public class JCConversationData {
    private final long mId;
    private final int mType;
    /**
     * The group id for a group conversation, otherwise the peer user's uid. JCCloudManager uses
     * this same key to create a conversation and to look it up.
     */
    private final String mServerUid;
    private final String mName;
    private final String mRecipient;
    private final int mUnread;
    private final long mSortTimestamp;
    private final String mContentType;
    private final String mSnippetText;
    private final String mSenderDisplayName;
    /**
     * Stored as an integer; any nonzero value reads as true.
     */
    private final boolean mPriority;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the query lacks a column, so a
     * query that leaves one out fails here instead of leaving a field at its default.
     */
    JCConversationData(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        mServerUid = cursor.getString(cursor.getColumnIndexOrThrow("server_uid"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        mRecipient = cursor.getString(cursor.getColumnIndexOrThrow("recipient"));
        mUnread = cursor.getInt(cursor.getColumnIndexOrThrow("unread"));
        mSortTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("sort_timestamp"));
        mContentType = cursor.getString(cursor.getColumnIndexOrThrow("content_type"));
        mSnippetText = cursor.getString(cursor.getColumnIndexOrThrow("snippet_text"));
        mSenderDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("sender_display_name"));
        mPriority = cursor.getInt(cursor.getColumnIndexOrThrow("priority")) != 0;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getServerUid() {
        return mServerUid;
    }

    public String getName() {
        return mName;
    }

    public String getRecipient() {
        return mRecipient;
    }

    public int getUnread() {
        return mUnread;
    }

    public long getSortTimestamp() {
        return mSortTimestamp;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getSnippetText() {
        return mSnippetText;
    }

    public String getSenderDisplayName() {
        return mSenderDisplayName;
    }

    public boolean isPriority() {
        return mPriority;
    }
}
