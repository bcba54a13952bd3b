package com.amap.api.maps;

import android.location.Location;

/** Stand-in for AMap's location source (outside SDK, not served): what gives the map its own position. */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
