package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.List;

/**
 * Stand-in for AMap's map view (outside SDK, not served; no map tiles are fetched or drawn): a plain view that
 * draws the markers' icons and the own position at their projected points, turns a tap on a marker into
 * onMarkerClick and elsewhere into onMapClick, pans the camera on a drag, and hands every touch to the map's
 * touch listener.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFF2EFE9);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This does nothing in this stub, and the saved state is ignored. The real MapView needs
     * onCreate, onResume and onPause to create, resume and pause its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    int mapWidth() {
        int w = getWidth();
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        int h = getHeight();
        return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            List<BitmapDescriptor> icons = marker.getIcons();
            Bitmap bitmap = icons.isEmpty() ? null : icons.get(0).getBitmap(getResources());
            PointF p = projection.toScreenLocation(marker.getPosition());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y - 8, 8, paint);
            }
        }
        Location location = map.myLocation;
        if (map.isMyLocationEnabled() && location != null) {
            drawMyLocation(canvas, projection, location);
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection, Location location) {
        MyLocationStyle style = map.getMyLocationStyle();
        PointF p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(location.getLatitude()))
                / Math.pow(2, map.getCameraPosition().zoom);
        float radius = (float) (location.getAccuracy() / metresPerPixel);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getRadiusFillColor());
        canvas.drawCircle(p.x, p.y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(style.getStrokeWidth());
        paint.setColor(style.getStrokeColor());
        canvas.drawCircle(p.x, p.y, radius, paint);
        Bitmap icon = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap(getResources());
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        // Only one-finger drags and taps are handled here, because a second finger's down and up
        // events fall to default. There is therefore no pinch, double-tap or rotate gesture, which
        // the real map view supports by default.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = x;
            downY = lastY = y;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                pan(x - lastX, y - lastY, false);
                lastX = x;
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                pan(x - lastX, y - lastY, true);
            } else {
                tap(x, y);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** Moves the camera so that the map follows the finger by (dx, dy) pixels. */
    private void pan(float dx, float dy, boolean finished) {
        CameraPosition c = map.getCameraPosition();
        Projection projection = map.getProjection();
        LatLng target = projection.fromScreenLocation(mapWidth() / 2f - dx, mapHeight() / 2f - dy);
        map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), finished);
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            List<BitmapDescriptor> icons = marker.getIcons();
            Bitmap bitmap = icons.isEmpty() ? null : icons.get(0).getBitmap(getResources());
            float w = bitmap == null ? 16 : bitmap.getWidth(), h = bitmap == null ? 16 : bitmap.getHeight();
            PointF p = projection.toScreenLocation(marker.getPosition());
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }
}
