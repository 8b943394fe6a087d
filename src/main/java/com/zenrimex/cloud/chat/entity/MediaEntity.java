/*
 * Holds the path, video flag, size and duration of one media store item, unchanged once built. It
 * travels between activities as a Parcelable, as in the picker's media_list result.
 */
package com.zenrimex.cloud.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image or video; the duration is in milliseconds.
 */
public class MediaEntity implements Parcelable {
    private final String mPath;
    private final boolean mVideo;
    private final int mWidth;
    private final int mHeight;
    private final long mDuration;

    public MediaEntity(String path, boolean video, int width, int height, long duration) {
        mPath = path;
        mVideo = video;
        mWidth = width;
        mHeight = height;
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        // The boolean goes as 1 or 0 and is read back by comparing with 1.
        dest.writeInt(mVideo ? 1 : 0);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeLong(mDuration);
    }

    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel wrote. Java evaluates constructor arguments
            // left to right, so the two int reads land on width and then height. Any change to the
            // fields must change both methods alike.
            return new MediaEntity(in.readString(), in.readInt() == 1, in.readInt(), in.readInt(), in.readLong());
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
