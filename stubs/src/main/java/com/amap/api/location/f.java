package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Message;

/** Stand-in part of AMap's location SDK (outside SDK, not served): GpsLocator's GPS fix listener, handing each fix on as message 100. */
class f implements LocationListener {
    private final GpsLocator locator;

    f(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (locator.listener != null) {
            locator.listener.sendMessage(Message.obtain(locator.listener, 100, new AMapLocation(location)));
        }
    }
}
