/*
 * Wraps the location SDK. startLocating registers this object for updates every intervalMs
 * milliseconds, and each result goes to the optional LocationListener until stopLocating or
 * release removes the registration. A success (error 0) carries coordinates, accuracy, address and
 * the place name in the reason slot; a failure carries zeros, a null address and the SDK's reason.
 * isEnabled and openSettings use the platform location service and settings screen instead.
 */
package com.solrifen.urgencycall.svr;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.common.util.Logger;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯位置服务
 */
public class LocationHelper implements TencentLocationListener {

	static private String TAG = "LocationHelper";
	
	public interface LocationListener {
		void onLocation(int error, double latitude, double longitude, float accuracy, String address, String reason);

		void onStatus(String module, int status, String desc);
	}

	private LocationListener listener;
	private Context context;
	private TencentLocationManager locationManager;

	/**
	 * 20000 ms, so updates are requested every 20 seconds.
	 */
	private int intervalMs = 20000;

	public LocationHelper(Context c, LocationListener listener) {
		this.context = c;
		this.listener = listener;
		// The manager is set up once per helper, before any request.
		locationManager = TencentLocationManager.getInstance(context);
		locationManager.setKey("YOUR_TENCENT_LOCATION_KEY");
		locationManager.setCoordinateType(1);
	}

	public LocationHelper(Context c) {
		this(c, null);
	}

	/**
	 * Location is on when the GPS or the network provider is enabled.
	 */
	public boolean isEnabled() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void openSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because context may not be an Activity, and starting an activity from such a
		// context without a new task fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startLocating() {
		// 创建定位请求
		TencentLocationRequest request = TencentLocationRequest.create().setInterval(intervalMs).setAllowGPS(true)
				.setAllowIndoorLocation(true).setAllowCache(true).setRequestLevel(1);

		// The result code is only logged; a non-zero value neither stops nor notifies anything.
		int result = locationManager.requestLocationUpdates(request, this);

		Logger.info(TAG, "request location result = %d", result);

	}

	public void stopLocating() {
		locationManager.removeUpdates(this);
	}

	public void release() {
		stopLocating();
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		Logger.info(TAG, "loc changed result = %d, %s", error, reason);
		if (error == 0) {
			Logger.info(TAG, "location changed: %s, %s", location.getName(), location.getAddress());
			// Guarded because the one-argument constructor leaves listener null.
			if (listener != null) {
				listener.onLocation(0, location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getAddress(),
						location.getName());
			}
		} else {
			if (listener != null) {
				listener.onLocation(error, 0, 0, 0.f, null, reason);
			}
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		if (listener != null) {
			listener.onStatus(name, status, desc);
		}
	}
}
