// Stand-in for the Baidu map SDK's MapStatus (the camera: target, zoom, rotation).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final float rotate;
    public final LatLng target;
    public final float zoom;

    MapStatus(float rotate, LatLng target, float zoom) {
        this.rotate = rotate;
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Unset target or zoom keep the map's current ones when applied. */
        public MapStatus build() {
            // Rotation is always 0 here, as this builder has no rotate(); the Baidu SDK's builder
            // sets it.
            return new MapStatus(0, target, zoom);
        }
    }
}
