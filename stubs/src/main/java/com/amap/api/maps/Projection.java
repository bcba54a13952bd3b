package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for AMap's projection (outside SDK, not served): web-mercator with 256-pixel tiles, the camera target
 * at the centre of a view of the given size (tilt and bearing are not drawn).
 */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(0, 0), fromScreenLocation(width, height));
    }

    /**
     * Package-private and a PointF here; AMap's public toScreenLocation returns an integer Point.
     */
    PointF toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        return new PointF((float) ((x(point.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (float) ((y(point.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    LatLng fromScreenLocation(float sx, float sy) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double wx = x(camera.target.longitude) + (sx - width / 2.0) / scale;
        double wy = y(camera.target.latitude) + (sy - height / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    /** Web-mercator x in [0, 1) of a longitude. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web-mercator y in [0, 1] of a latitude (north at 0). */
    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
