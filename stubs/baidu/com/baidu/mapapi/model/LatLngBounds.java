// Stand-in for the Baidu map SDK's LatLngBounds (the box around a set of points).
package com.baidu.mapapi.model;

public class LatLngBounds {
    /** Both null when the builder got no point. */
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static class Builder {
        private double north = -90, south = 90, east = -180, west = 180;
        private boolean any;

        /** Null points are skipped. */
        public Builder include(LatLng point) {
            if (point != null) {
                any = true;
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            return any ? new LatLngBounds(new LatLng(north, east), new LatLng(south, west)) : new LatLngBounds(null, null);
        }
    }
}
