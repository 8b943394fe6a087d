/*
 * Shows a received location on an AMap map together with the device's own position. onCreate reads
 * the target coordinates, name and address from the launching Intent and fills the text views. It
 * then sets up the map and draws the target marker, animating the camera onto it. After
 * my-location is enabled, each onMyLocationChange stores the device fix and creates or moves a
 * second marker, and the locate button recenters on that stored fix. The MapView must receive
 * every Activity lifecycle call, so each override forwards its event.
 */
package com.zenrimex.cloud.chat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * 定位消息地图
 */
public class EmbeddedMapActivity extends AppCompatActivity implements AMap.OnMyLocationChangeListener {

    private static final String TAG = "ImLocationActivity";
    private TextView mPoiNameTv;
    private TextView mPoiAddressTv;
    private TextView mTitle;
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * Last device fix from onMyLocationChange; both stay 0.0 until the first fix arrives, so
     * recentering before then targets 0,0.
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    /**
     * Target coordinates from the Intent; a missing extra defaults to 0.
     */
    private double mPoiLatitude;
    private double mPoiLongitude;
    private String mAddress;
    private String mName;

    /**
     * Created on the first location fix and reused afterwards, so only one device marker ever
     * exists.
     */
    private Marker mCurrentLocMarker;

    private MyLocationStyle myLocationStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_embedded_map);
        //将状态栏图标和文字颜色置为暗色
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // handleIntent must run before initView, which writes mName and mAddress into the text
        // views. initView must run before the map calls because it looks up mMapView.
        handleIntent();
        initView();
        mMapView.onCreate(savedInstanceState); //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理

        // The map is fetched and configured before drawTargetLocMarker, which adds its marker
        // through aMap.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
        drawTargetLocMarker();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mPoiLatitude = intent.getDoubleExtra("latitude", 0);
        mPoiLongitude = intent.getDoubleExtra("longitude", 0);
        mName = intent.getStringExtra("name");
        mAddress = intent.getStringExtra("detail");
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mMapView = findViewById(R.id.map);
        mPoiNameTv = findViewById(R.id.tv_poi_name);
        mPoiAddressTv = findViewById(R.id.tv_poi_address);
        mTitle.setText(mName);
        mPoiNameTv.setText(mName);
        mPoiAddressTv.setText(mAddress);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        myLocationStyle = new MyLocationStyle();
        // The device location is refreshed every 2000 ms.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // The built-in location dot is hidden; drawCurrentLocMarker draws its own marker from the
        // reported fixes instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each fix replaces the stored coordinates and repositions the device marker.
        Log.d(TAG, "#onMyLocationChange:" + location.toString());
        mCurrentLatitude = location.getLatitude();
        mCurrentLongitude = location.getLongitude();
        drawCurrentLocMarker();
    }

    /**
     * Chooses by view id: the back icon closes the screen, and the locate icon animates the camera
     * to the last device fix.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_map_get_location) {
            moveCamera(mCurrentLatitude, mCurrentLongitude, true);
        }
    }

    /**
     * 绘制接收的到位置点
     */
    protected void drawTargetLocMarker() {
        // 添加标记点
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.drawable.ic_location_new_markicon)));
        markerOptions.position(new LatLng(mPoiLatitude, mPoiLongitude));
        // zIndex 10 keeps the target marker drawn above markers with a lower z-index, such as the
        // device marker, which sets none.
        markerOptions.zIndex(10);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setMarkerOptions(markerOptions);
        marker.showInfoWindow();
        // Animates to the target as the screen opens.
        moveCamera(mPoiLatitude, mPoiLongitude, true);
    }

    /**
     * 在地图上显示用户当前位置
     */
    private void drawCurrentLocMarker() {
        MarkerOptions markerOptions;
        // First fix: build the options with the icon and position and add the marker.
        if (mCurrentLocMarker == null) {
            markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                    (getResources(), R.drawable.ic_location_old_markicon)));
            markerOptions.position(new LatLng(mCurrentLatitude, mCurrentLongitude));
            mCurrentLocMarker = aMap.addMarker(markerOptions);
            // Centers the icon on the coordinate instead of anchoring it at its bottom; kept in
            // the options, which are applied to the marker again below.
            markerOptions.anchor(0.5f, 0.5f);
        } else {
            // Later fixes reuse the marker's own options, which keep the icon and anchor, and
            // change only the position.
            markerOptions = mCurrentLocMarker.getOptions().position(new LatLng(mCurrentLatitude, mCurrentLongitude));
        }
        mCurrentLocMarker.setMarkerOptions(markerOptions);
        mCurrentLocMarker.showInfoWindow();
    }

    /**
     * 移动地图到指定位置
     *
     * @param latitude
     * @param longitude
     * @param animation
     */
    protected void moveCamera(double latitude, double longitude, boolean animation) {
        // Zoom level 16 is used for both the target and the device position. The animation flag
        // chooses a smooth transition over an instant jump.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        if (animation) {
            aMap.animateCamera(cameraUpdate);
        } else {
            aMap.moveCamera(cameraUpdate);
        }
    }
}
