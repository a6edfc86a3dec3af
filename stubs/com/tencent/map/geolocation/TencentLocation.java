// Stand-in for the Tencent location SDK's fix: an android.location.Location with its geocoded address.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {

    private final Location location;
    private final String name;
    private final String address;

    TencentLocation(Location location, String name, String address) {
        this.location = location;
        this.name = name;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
