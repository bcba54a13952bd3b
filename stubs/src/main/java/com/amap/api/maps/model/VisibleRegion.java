package com.amap.api.maps.model;

/** Stand-in for AMap's visible region (outside SDK, not served): the top-left and bottom-right corners of the map view. */
public class VisibleRegion {
    /**
     * Only two corners here; AMap's VisibleRegion also has nearLeft, farRight and latLngBounds.
     */
    public final LatLng farLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
