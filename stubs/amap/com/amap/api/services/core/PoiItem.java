// Stand-in for AMap's point of interest; Parcelable, as the app passes it in intents.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final String mTitle;
    private final String mSnippet;
    private final String mCityName;
    private final String mAdName;
    private final LatLonPoint mPoint;

    public PoiItem(String title, String snippet, String cityName, String adName, LatLonPoint point) {
        mTitle = title;
        mSnippet = snippet;
        mCityName = cityName;
        mAdName = adName;
        mPoint = point;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five values are parcelled, and CREATOR reads them back in the same order;
        // AMap's PoiItem parcels more fields.
        dest.writeString(mTitle);
        dest.writeString(mSnippet);
        dest.writeString(mCityName);
        dest.writeString(mAdName);
        dest.writeDouble(mPoint.getLatitude());
        dest.writeDouble(mPoint.getLongitude());
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    new LatLonPoint(in.readDouble(), in.readDouble()));
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
