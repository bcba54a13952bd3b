package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for AMap's location listener (outside SDK, not served): an Android LocationListener that also takes AMap fixes. */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
