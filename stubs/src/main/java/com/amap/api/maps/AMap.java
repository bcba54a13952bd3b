package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's map controller (outside SDK, not served; the map renderer is not rebuilt): it keeps the
 * markers, camera position, traffic flag, own-position style, type and source, and the listeners, and MapView
 * draws and touches it.
 */
public class AMap {
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

    final MapView view;
    final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera = new CameraPosition.Builder().build();
    private boolean trafficEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private int myLocationType;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    Location myLocation;
    OnMarkerClickListener markerClickListener;
    OnCameraChangeListener cameraChangeListener;
    OnMapClickListener mapClickListener;
    OnMapTouchListener mapTouchListener;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (myLocationType == LOCATION_TYPE_MAP_FOLLOW) {
                CameraPosition c = camera;
                moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(location.getLatitude(), location.getLongitude()), c.zoom, c.tilt, c.bearing)));
            } else {
                view.postInvalidate();
            }
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    /**
     * In this stub these flags are only stored: MapView draws no zoom buttons and no my-location
     * button, whereas the real map shows the controls the flags switch on.
     */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(locationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != myLocationEnabled && locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
        view.postInvalidate();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /**
     * In this stub only the flag is kept and the view redrawn; no traffic layer is ever drawn,
     * unlike the real map, which overlays live traffic on the roads when this is on.
     */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        view.postInvalidate();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.position, true);
    }

    /**
     * Moves the camera, then tells the camera listener of the change (and that it finished, if it did) from the map
     * view's loop, after the caller has returned, as a real map does.
     */
    void setCamera(final CameraPosition position, final boolean finished) {
        camera = position;
        view.postInvalidate();
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(position);
                    if (finished) {
                        listener.onCameraChangeFinish(position);
                    }
                }
            });
        }
    }

    /** The projection of the camera as it is now, over the map view's size (the screen's before layout). */
    public Projection getProjection() {
        // Tilt and bearing are left out of this projection, so screen points match the real map
        // only when both are 0.
        return new Projection(camera, view.mapWidth(), view.mapHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** Called when the map view goes: lets go of the location source. */
    void destroy() {
        setMyLocationEnabled(false);
        markers.clear();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
