package com.amap.api.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Stand-in for AMap's location engine state (outside SDK, not served), as the app's GpsLocator uses it: the GPS
 * state that GpsLocator and its listeners keep, and the handler (FixHandler) that takes their fixes (message 100,
 * an AMapLocation) to LocationManagerProxy.
 */
class GpsState {
    /** A GPS fix younger than this hides the network fixes. */
    private static final long GPS_FRESH_MS = 10000;

    /** elapsedRealtime of the last time GPS had a fix (three satellites in use, or a GPS location). */
    long lastGpsFixTime;
    private boolean gpsAvailable;
    final FixHandler handler;

    GpsState(LocationManagerProxy proxy) {
        handler = new FixHandler(proxy);
    }

    /** GPS became available (a fix came) or not (GPS stopped or was turned off). */
    void setGpsAvailable(boolean available) {
        gpsAvailable = available;
    }

    /** True while GPS gives fixes, so the coarser network fixes are left out. */
    boolean gpsFresh() {
        return gpsAvailable && SystemClock.elapsedRealtime() - lastGpsFixTime < GPS_FRESH_MS;
    }

    static class FixHandler extends Handler {
        private final LocationManagerProxy proxy;

        FixHandler(LocationManagerProxy proxy) {
            super(Looper.getMainLooper());
            this.proxy = proxy;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.obj instanceof AMapLocation) {
                proxy.deliver((AMapLocation) msg.obj);
            }
        }
    }
}
