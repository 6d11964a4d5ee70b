// Stand-in for the Baidu map SDK's BitmapDescriptor (a marker icon): keeps the resource id or bitmap it was made from.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** The drawable id for fromResource icons, 0 otherwise. */
    public int getResId() {
        return resId;
    }

    /** The bitmap for fromBitmap icons, null otherwise. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
