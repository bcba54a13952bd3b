package com.amap.api.maps.model;

/** Stand-in for AMap's my-location style (outside SDK, not served): icon and accuracy circle colours of the own position. */
public class MyLocationStyle {
    private int strokeColor = 0xFF1C86D5;
    private float strokeWidth = 1;
    private int radiusFillColor = 0x321C86D5;
    private BitmapDescriptor icon;

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }
}
