// Stand-in for the Tencent map SDK's marker image handle.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
