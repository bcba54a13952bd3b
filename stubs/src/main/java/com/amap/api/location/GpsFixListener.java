package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Message;

/** Stand-in part of AMap's location SDK (outside SDK, not served): GpsLocator's GPS fix listener, handing each fix on as message 100. */
class GpsFixListener implements LocationListener {
    private final GpsLocator locator;

    GpsFixListener(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locator.fixHandler != null) {
            locator.fixHandler.sendMessage(Message.obtain(locator.fixHandler, 100, new AMapLocation(location)));
        }
    }
}
