package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's location manager (outside SDK, not served). It takes fixes from Android's LocationManager:
 * the "lbs" provider is the network provider, and with setGpsEnable(true) GPS comes through the app's
 * GpsLocator. Each fix reaches the listeners as an AMapLocation on the main thread, with the district and road
 * that Android's Geocoder gives for it (empty when there is none).
 */
public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager manager;
    private final GpsState info = new GpsState(this);
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
    private GpsLocator gps;
    private long minTime;
    private float minDistance;

    private final LocationListener network = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!info.gpsFresh()) {
                info.handler.sendMessage(Message.obtain(info.handler, 100, new AMapLocation(location)));
            }
        }
    };

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        this.minTime = minTime;
        this.minDistance = minDistance;
        // In this stub "lbs" means Android's own network provider, so fixes keep the raw
        // coordinates Android gives them; in AMap's real SDK, "lbs" fixes come from AMap's own
        // network positioning and use AMap's coordinate system.
        String android = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        manager.removeUpdates(network);
        try {
            manager.requestLocationUpdates(android, minTime, minDistance, network, Looper.getMainLooper());
        } catch (RuntimeException e) {
            Log.w("LocationManagerProxy", "no " + android + " provider: " + e);
        }
        if (gps != null) {
            gps.stop();
            gps.start(minTime, minDistance);
        }
    }

    public void setGpsEnable(boolean enable) {
        if (enable && gps == null) {
            gps = new GpsLocator(context, manager, info.handler, info);
            gps.init();
            gps.start(minTime, minDistance);
        } else if (!enable && gps != null) {
            gps.stop();
            gps = null;
            info.setGpsAvailable(false);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stop();
        }
    }

    public void destroy() {
        listeners.clear();
        stop();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void stop() {
        manager.removeUpdates(network);
        setGpsEnable(false);
        info.handler.removeMessages(100);
    }

    /** Hands a fix (from GpsState.FixHandler, on the main thread) to the listeners, with its address when it succeeded. */
    void deliver(AMapLocation location) {
        if (location.getAMapException().getErrorCode() == 0) {
            Address address = lookUp(location);
            if (address != null) {
                String district = address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea();
                location.setAddress(district, address.getThoroughfare());
            }
        }
        for (AMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    private Address lookUp(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
