// Stand-in for the Baidu map SDK's Projection: screen pixels <-> LatLng for the camera it was taken at, in
// Web-Mercator (256 px world at zoom 0, doubling per level; the camera target at the view's centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final double cx, cy, scale, halfW, halfH;

    Projection(MapStatus status, int width, int height) {
        scale = 256 * Math.pow(2, status.zoom);
        cx = x(status.target.longitude);
        cy = y(status.target.latitude);
        halfW = width / 2.0;
        halfH = height / 2.0;
    }

    /** Mercator x of a longitude, 0..1 over the world. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Mercator y of a latitude, 0 at the north edge and 1 at the south edge. */
    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round((x(point.longitude) - cx) * scale + halfW),
                (int) Math.round((y(point.latitude) - cy) * scale + halfH));
    }

    public LatLng fromScreenLocation(Point point) {
        double mx = cx + (point.x - halfW) / scale;
        double my = cy + (point.y - halfH) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }
}
