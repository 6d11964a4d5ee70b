// Stand-in for the Baidu map SDK's Polyline, as added by BaiduMap.addOverlay(PolylineOptions).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int color;
    private final int width;

    Polyline(PolylineOptions o) {
        super(o.zIndex);
        points = o.points;
        color = o.color;
        width = o.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
