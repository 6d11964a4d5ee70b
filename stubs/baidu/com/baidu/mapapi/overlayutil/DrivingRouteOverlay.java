// Stand-in for the Baidu map demo's overlayutil DrivingRouteOverlay: a driving route's start/end markers and line.
package com.baidu.mapapi.overlayutil;

import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return routeOptions(route, getStartMarker(), getTerminalMarker(), 0xAA0000FF);
    }

    /** The start icon; null means the default one. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** The end icon; null means the default one. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
