/*
 * Registers GPS listeners with the platform LocationManager and turns satellite status events into
 * timestamps in a shared GpsState. start() adds a status listener and two GPS update requests
 * whose callbacks run on the main looper, and stop() removes all three. Status events arrive
 * through GpsStatusListener, which calls back through dispatchGpsStatus into onGpsStatus. A
 * SecurityException during start is reported to the FixHandler as an AMapLocation carrying an
 * AMapLocException.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class GpsLocator {
    Context context;
    GpsState info;
    GpsState.FixHandler fixHandler;
    /**
     * Public so that GpsStatusListener can query the current GpsStatus on each event.
     */
    public LocationManager locationManager = null;
    LocationListener gpsListener = new GpsAvailabilityListener(this);
    LocationListener locationListener = new GpsFixListener(this);

    private final GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

    // Lets GpsStatusListener reach the private status handler.
    static void dispatchGpsStatus(GpsLocator locator, int event, GpsStatus gpsStatus) {
        locator.onGpsStatus(event, gpsStatus);
    }

    GpsLocator(Context context, LocationManager locationManager, GpsState.FixHandler fixHandler, GpsState info) {
        this.context = context;
        this.locationManager = locationManager;
        this.info = info;
        this.fixHandler = fixHandler;
    }

    void init() {
    }

    void start(long minTime, float minDistance) {
        try {
            // Callbacks are delivered on the main looper even when start runs on a worker thread;
            // the Looper prepared below belongs only to the calling thread.
            Looper looper = this.context.getMainLooper();
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            this.locationManager.addGpsStatusListener(this.gpsStatusListener);
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this.locationListener, looper);
            // A second GPS request feeds gpsListener every 5000 ms with no distance threshold,
            // independent of the caller's minTime and minDistance.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0.0f, this.gpsListener, looper);
        } catch (SecurityException e) {
            // A missing location permission is reported to fixHandler as a message with what 100.
            // Registrations made before the throw stay in place until stop().
            Message msg = Message.obtain();
            AMapLocation location = new AMapLocation("");
            location.setAMapException(new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
            location.setProvider(LocationManager.GPS_PROVIDER);
            msg.obj = location;
            msg.what = 100;
            if (this.fixHandler != null) {
                this.fixHandler.sendMessage(msg);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    void stop() {
        if (this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
        if (this.gpsStatusListener != null) {
            this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
        }
        if (this.gpsListener != null) {
            this.locationManager.removeUpdates(this.gpsListener);
        }
    }

    private void onGpsStatus(int event, GpsStatus gpsStatus) {
        // Only three or more satellites used in a fix refresh lastGpsFixTime. It is measured with
        // elapsedRealtime, so wall-clock changes do not affect it. For example, 2 used satellites
        // leave it unchanged and 4 set it.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int count = 0;
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<? extends GpsSatellite> it = gpsStatus.getSatellites().iterator();
            while (it.hasNext() && count <= maxSatellites) {
                if (it.next().usedInFix()) {
                    count++;
                }
            }
            if (count >= 3) {
                this.info.lastGpsFixTime = SystemClock.elapsedRealtime();
            }
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            // A stopped event marks GPS unavailable in the shared state; other event types fall
            // through with no effect.
            this.info.setGpsAvailable(false);
        }
    }
}
