// Stand-in for the Tencent map SDK's marker placed on a map.
package com.tencent.mapsdk.raster.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
