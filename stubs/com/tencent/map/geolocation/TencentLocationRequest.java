// Stand-in for the Tencent location SDK's request: interval and allowed sources.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 10000;
    boolean allowGps;
    boolean allowIndoor;
    boolean allowCache;
    int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allow) {
        allowGps = allow;
        return this;
    }

    public TencentLocationRequest setAllowIndoorLocation(boolean allow) {
        allowIndoor = allow;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allow) {
        allowCache = allow;
        return this;
    }

    /**
     * Ignored: names are always looked up, while the SDK adds them only at higher levels.
     */
    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }
}
