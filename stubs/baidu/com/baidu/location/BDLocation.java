// Stand-in for the Baidu location SDK's BDLocation: a fix from Android's LocationManager, coordinates as reported.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Null: the stand-in does no reverse geocoding (as the real client without an address request). */
    public String getCity() {
        return null;
    }
}
