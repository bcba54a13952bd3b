/*
 * Forwards each GPS status event to its GpsLocator, together with a GpsStatus snapshot fetched
 * from the LocationManager at that moment.
 */
package com.amap.api.location;

import android.location.GpsStatus;

class GpsStatusListener implements GpsStatus.Listener {
    final GpsLocator locator;

    GpsStatusListener(GpsLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        GpsStatus status = this.locator.locationManager.getGpsStatus(null);
        GpsLocator.dispatchGpsStatus(this.locator, event, status);
    }
}
