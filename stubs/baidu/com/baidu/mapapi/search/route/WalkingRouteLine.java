// Stand-in for the Baidu search SDK's WalkingRouteLine.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine<Object> {
    WalkingRouteLine(List<LatLng> points) {
        super(points);
    }
}
