package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's marker (outside SDK, not served): an icon at a point of the map, with an attached object. */
public class Marker {
    private final LatLng position;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    private final List<Marker> owner;
    private final View view;
    private Object object;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker from the options as they are now; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.position = options.getPosition();
        if (options.getIcon() != null) {
            icons.add(options.getIcon());
        }
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Only a flag here; AMap's marker also draws its info window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
