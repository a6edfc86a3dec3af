/*
 * Shows one place on a map and closes on confirm. onCreate reads latitude, longitude and name from
 * the intent extras, builds the center and sets up the map at zoom 14 with zoom gestures on;
 * onStart then adds one fixed marker at that center, and the confirm button only finishes the
 * screen.
 */
package com.solrifen.urgencycall.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ecguard.soscall.R;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

public class UI_LocationMapActivity extends MapActivity {

    private double latitude;
    private double longitude;
    private String placeName;
    private Marker marker;
    private Button confirmButton;
    
    private MapView mapView;
    private TencentMap map;
    /**
     * Built in onCreate before initMap, which centers on it, and reused by onStart for the marker.
     */
    private LatLng center;
    
    private void initMap() {
        
        mapView = (MapView) findViewById(R.id.mapview_overlay);
        
        map = mapView.getMap();

        map.setZoom(14);

        // 设置中心点
        map.setCenter(center);

        // 缩放控件、指南针、比例尺
        UiSettings uiSettings = mapView.getUiSettings();

        // 设置比例尺位置
        uiSettings.setScaleViewPosition(0);

        // 设置允许放大缩小手势
        uiSettings.setZoomGesturesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown over the lock screen with the display kept on, like the incoming call screen that
        // opens it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_ui_location_map);

        // Missing extras default to 0, so the map then centers at latitude 0, longitude 0.
        latitude = getIntent().getDoubleExtra("map_lati", 0);
        longitude = getIntent().getDoubleExtra("map_longi", 0);
        placeName = getIntent().getStringExtra("map_name");
        
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        center = new LatLng(latitude, longitude);
        this.initMap();
    }
    
    @Override
    protected void onStart() {
        
        super.onStart();
        
        // onStart runs again whenever the screen returns, so the null check keeps a single marker;
        // anchor 0.5, 0.5 puts the icon's center on the point.
        if (null == marker) {
            marker = map.addMarker(new MarkerOptions().position(center).title(placeName)
                    .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker()).draggable(false));
        }
    }
    
}
