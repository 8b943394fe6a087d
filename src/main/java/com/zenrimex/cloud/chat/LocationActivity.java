/*
 * Lets the user pick a nearby place on an AMap map and hands it back to the caller as an activity
 * result. Device location updates place one marker and centre the camera on the first update only,
 * while each camera move drags a second marker to the map centre. When the camera stops, an
 * asynchronous POI search within 1000 m of the centre runs, and its results replace the adapter's
 * list. The send view returns the PoiItem that the adapter reports as selected. MapView needs each
 * activity lifecycle callback forwarded to it.
 */
package com.zenrimex.cloud.chat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenrimex.cloud.chat.adapter.LocationDataAdapter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends AppCompatActivity implements AMap.OnMyLocationChangeListener,
        AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {
    private static final String TAG = "ImLocationActivity";
    /**
     * Extra key under which the chosen PoiItem is put on the result intent.
     */
    public static final String POI_SELECT_ITEM = "poi_select_item";
    private MapView mMapView = null;
    private AMap aMap = null;
    private MyLocationStyle myLocationStyle;
    /**
     * Backing list handed to the adapter at construction; onPoiSearched clears it before setting
     * new data.
     */
    private List<PoiItem> mDataList = new ArrayList<>();
    private LocationDataAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private PoiSearch mPoiSearch;
    private PoiSearch.Query mQuery;
    /**
     * Centre of the last finished camera move. It is null until the first move ends, and
     * doSearchQuery does nothing while it is null.
     */
    private LatLonPoint mLatLonPoint;
    private Marker mCurrentLocMarker;
    private Marker mNewMarker;
    /**
     * True until the first location update, so only that update recentres the camera. Later
     * updates move the marker without pulling the map away from where the user panned.
     */
    private boolean mCanMove = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_location);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Must run before mMapView.onCreate below, since it is what assigns mMapView.
        initView();
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
    }

    private void initView() {
        mMapView = findViewById(R.id.map);
        mRecyclerView = findViewById(R.id.recycler_view_contacts);
        mAdapter = new LocationDataAdapter(mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setUpMap() {
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(5000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationType(6);
        // The built-in location dot is hidden; drawCurrentLocMarker draws its own marker from the
        // location updates instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Location updates go to onMyLocationChange, and camera moves go to onCameraChange and
        // onCameraChangeFinish of this activity.
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView lifecycle is forwarded by hand in this and the next three overrides, each after
        // the activity's own super call.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d(TAG, "#onMyLocationChange:" + location.toString());
        drawCurrentLocMarker(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Called as the camera moves, so the new-place marker tracks the map centre while panning;
        // searching waits for onCameraChangeFinish.
        refreshNewMarker(cameraPosition.target);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "#onCameraChange:" + cameraPosition.toString());
        // The search centre is set only once the move ends, so one search runs per move rather
        // than one per camera step.
        mLatLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        doSearchQuery();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        mDataList.clear();
        // 1000 is AMap's success code; a failed search brings no result and shows no places.
        mAdapter.setNewData(resultCode == 1000 ? poiResult.getPois() : new ArrayList<>());
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    protected void doSearchQuery() {
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        mQuery = new PoiSearch.Query("", "", "");
        // 设置每页最多返回多少条poiitem
        mQuery.setPageSize(10);
        // 设置查第一页
        mQuery.setPageNum(0);
        if (mLatLonPoint != null) {
            // A fresh PoiSearch is made for each query with this activity as listener, so each
            // result arrives in onPoiSearched.
            mPoiSearch = new PoiSearch(this, mQuery);
            mPoiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            mPoiSearch.setBound(new PoiSearch.SearchBound(mLatLonPoint, 1000, true));
            mPoiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_send) {
            // -1 means no row is selected; then a toast is shown and the activity stays open.
            if (mAdapter.getSelectPosition() != -1) {
                // The launching intent is reused as the result, so any extras it came with are
                // returned alongside the selected item.
                Intent intent = getIntent();
                intent.putExtra(POI_SELECT_ITEM, mAdapter.getSelectPoiItem());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.im_unselect_location), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the current-location marker on the first update and only moves it on later ones,
     * reusing its stored options with the new position.
     */
    private void drawCurrentLocMarker(double lat, double lon) {
        MarkerOptions options;
        if (mCurrentLocMarker == null) {
            options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.ic_location_old_markicon)));
            options.position(new LatLng(lat, lon));
            mCurrentLocMarker = aMap.addMarker(options);
            // Centre anchor, so the icon sits on the fix rather than above it. It is kept in the
            // options, which are applied to the marker again below.
            options.anchor(0.5f, 0.5f);
        } else {
            options = mCurrentLocMarker.getOptions().position(new LatLng(lat, lon));
        }

        mCurrentLocMarker.setMarkerOptions(options);
        mCurrentLocMarker.showInfoWindow();
        if (mCanMove) {
            moveCamera(lat, lon, true);
            mCanMove = false;
        }
    }

    /**
     * Centres on the point at zoom level 16; anim picks an animated camera change over an instant
     * jump.
     */
    protected void moveCamera(double lat, double lon, boolean anim) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16);
        if (anim) {
            aMap.animateCamera(update);
        } else {
            aMap.moveCamera(update);
        }
    }

    /**
     * Same create-once-then-move pattern as drawCurrentLocMarker, for the marker at the camera
     * target.
     */
    private void refreshNewMarker(LatLng latLng) {
        MarkerOptions options;
        if (mNewMarker == null) {
            options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.ic_location_new_markicon)));
            options.position(latLng);
            options.period(1);
            // Z-index 10 draws this marker over the current-location marker, which keeps the
            // default.
            options.zIndex(10);
            mNewMarker = aMap.addMarker(options);
        } else {
            options = mNewMarker.getOptions().position(latLng);
        }

        mNewMarker.setMarkerOptions(options);
        mNewMarker.showInfoWindow();
    }
}
