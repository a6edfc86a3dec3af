// Stand-in for the Tencent location SDK: hands requests on to android.location.LocationManager and names fixes with Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private String key;
    private int coordinateType;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The type is stored but never used, so fixes keep Android's WGS84 coordinates, unlike the
     * SDK, which converts them to the chosen system such as GCJ-02.
     */
    public void setCoordinateType(int type) {
        coordinateType = type;
    }

    /**
     * Returns 0 when registered, 1 when no allowed provider is on, 2 without location permission.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        String provider = null;
        if (request.allowGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            return 1;
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location, listener);
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusUpdate(name, status, "");
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onStatusUpdate(name, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onStatusUpdate(name, 0, "disabled");
            }
        };
        try {
            removeUpdates(listener);
            locationManager.requestLocationUpdates(provider, request.interval, 0, androidListener, Looper.getMainLooper());
            listeners.put(listener, androidListener);
            Location last = request.allowCache ? locationManager.getLastKnownLocation(provider) : null;
            if (last != null) {
                deliver(last, listener);
            }
        } catch (SecurityException e) {
            return 2;
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private void deliver(Location location, TencentLocationListener listener) {
        String name = null;
        String address = null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                name = a.getFeatureName();
                address = a.getAddressLine(0);
            }
        } catch (Exception e) {
            // No geocoder: the fix goes on without an address.
        }
        listener.onLocationChanged(new TencentLocation(location, name, address), 0, "");
    }
}
