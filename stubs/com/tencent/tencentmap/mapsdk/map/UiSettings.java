// Stand-in for the Tencent map SDK's UI settings of a map view.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    private int scaleViewPosition;
    private boolean zoomGesturesEnabled;

    public void setScaleViewPosition(int position) {
        scaleViewPosition = position;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
