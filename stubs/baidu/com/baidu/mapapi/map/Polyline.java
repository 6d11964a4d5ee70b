// Stand-in for the Baidu map SDK's Polyline, as added by BaiduMap.addOverlay(PolylineOptions).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {
    private final List<LatLng> points;

    Polyline(PolylineOptions o) {
        points = o.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
