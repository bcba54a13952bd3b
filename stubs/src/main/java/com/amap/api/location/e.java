package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

/** Stand-in part of AMap's location SDK (outside SDK, not served): GpsLocator's GPS watch, keeping whether GPS gives fixes. */
class e implements LocationListener {
    private final GpsLocator locator;

    e(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        locator.info.i = SystemClock.elapsedRealtime();
        locator.info.b(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locator.info.b(false);
    }
}
