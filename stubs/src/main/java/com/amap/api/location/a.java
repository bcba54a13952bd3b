package com.amap.api.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Stand-in for AMap's location engine state (outside SDK, not served), named as the first commit's GpsLocator
 * uses it: the GPS state that GpsLocator and its listeners keep, and the handler (a_2) that takes their fixes
 * (message 100, an AMapLocation) to LocationManagerProxy.
 */
class a {
    /** A GPS fix younger than this hides the network fixes. */
    private static final long GPS_FRESH_MS = 10000;

    /** elapsedRealtime of the last time GPS had a fix (three satellites in use, or a GPS location). */
    long i;
    private boolean gpsAvailable;
    final a_2 handler;

    a(LocationManagerProxy proxy) {
        handler = new a_2(proxy);
    }

    /** GPS became available (a fix came) or not (GPS stopped or was turned off). */
    void b(boolean available) {
        gpsAvailable = available;
    }

    /** True while GPS gives fixes, so the coarser network fixes are left out. */
    boolean gpsFresh() {
        return gpsAvailable && SystemClock.elapsedRealtime() - i < GPS_FRESH_MS;
    }

    static class a_2 extends Handler {
        private final LocationManagerProxy proxy;

        a_2(LocationManagerProxy proxy) {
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
