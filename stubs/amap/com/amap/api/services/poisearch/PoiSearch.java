// Stand-in for AMap's POI search service: searches the small place list pois.csv beside this file
// (title, address, city, district, latitude, longitude) for the places within the bound's radius,
// nearest first, one page at a time, and answers on the main thread with AMap's success code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keyword;
        int pageSize = 20;
        int pageNum;

        /**
         * Type and city are ignored in this stub, unlike AMap, which uses them to narrow the
         * search.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /**
         * Results here are always sorted nearest first, because the sort flag that AMap honours is
         * ignored.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;
    private SearchBound mBound;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Unlike AMap, the search runs on the calling thread, rereads pois.csv each time and needs
     * setBound first; only the answer is posted.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem item : places()) {
            if (item.getTitle().contains(mQuery.keyword)
                    && distance(item.getLatLonPoint(), mBound.center) <= mBound.radius) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparingDouble(item -> distance(item.getLatLonPoint(), mBound.center)));
        int from = Math.min(found.size(), mQuery.pageNum * mQuery.pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(
                found.subList(from, Math.min(found.size(), from + mQuery.pageSize)));
        new Handler(Looper.getMainLooper()).post(() -> mListener.onPoiSearched(new PoiResult(page), 1000));
    }

    /** Latitude and longitude of the first place in the list. */
    public static String[] firstPlace() {
        LatLonPoint point = places().get(0).getLatLonPoint();
        return new String[]{String.valueOf(point.getLatitude()), String.valueOf(point.getLongitude())};
    }

    private static List<PoiItem> places() {
        List<PoiItem> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("pois.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split(",");
                places.add(new PoiItem(f[0], f[1], f[2], f[3],
                        new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return places;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
