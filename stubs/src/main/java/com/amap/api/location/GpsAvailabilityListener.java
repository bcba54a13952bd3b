package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.SystemClock;

/** Stand-in part of AMap's location SDK (outside SDK, not served): GpsLocator's GPS watch, keeping whether GPS gives fixes. */
class GpsAvailabilityListener implements LocationListener {
    private final GpsLocator locator;

    GpsAvailabilityListener(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        locator.info.lastGpsFixTime = SystemClock.elapsedRealtime();
        locator.info.setGpsAvailable(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locator.info.setGpsAvailable(false);
    }
}
