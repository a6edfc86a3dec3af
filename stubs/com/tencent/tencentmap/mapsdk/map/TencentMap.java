// Stand-in for the Tencent map SDK's map: keeps center, zoom and markers and redraws its view.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores center, zoom and markers; nothing is drawn, unlike the SDK's rendered map.
 */
public class TencentMap {

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng center;
    private int zoom;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        view.invalidate();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }
}
