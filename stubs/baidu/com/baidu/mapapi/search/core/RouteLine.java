// Stand-in for the Baidu search SDK's RouteLine: a found route as its line of points, start first and end last.
// (The type parameter is the real SDK's step type; the stand-in has no steps.)
package com.baidu.mapapi.search.core;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class RouteLine<T> {
    private final List<LatLng> points;

    protected RouteLine(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
