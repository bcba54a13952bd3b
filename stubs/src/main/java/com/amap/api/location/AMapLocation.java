package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for AMap's location fix (outside SDK, not served): an Android Location with the district and road
 * of the place and the fix's error (code 0 on success).
 */
public class AMapLocation extends Location {
    private AMapLocException exception = new AMapLocException();
    private String district = "";
    private String road = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapLocException exception) {
        this.exception = exception;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    void setAddress(String district, String road) {
        this.district = district == null ? "" : district;
        this.road = road == null ? "" : road;
    }
}
