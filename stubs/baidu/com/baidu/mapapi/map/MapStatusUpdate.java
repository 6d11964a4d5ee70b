// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, applied by BaiduMap.setMapStatus
// (a null target or NaN zoom keeps the current one; bounds without points change nothing).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
