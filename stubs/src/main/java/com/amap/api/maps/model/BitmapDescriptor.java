package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for AMap's marker image (outside SDK, not served): a drawable's bitmap, decoded once, that recycle() frees. */
public class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The bitmap of the drawable, decoded with the map view's resources the first time; null once recycled. */
    public synchronized Bitmap getBitmap(Resources resources) {
        if (bitmap == null && !recycled) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }

    public synchronized void recycle() {
        recycled = true;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
