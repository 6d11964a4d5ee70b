// Stand-in for the Baidu map demo's overlayutil OverlayManager: adds a group of overlays to a BaiduMap, takes them
// off again, and frames them.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class OverlayManager implements OnMarkerClickListener {
    protected final BaiduMap mBaiduMap;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** What addToMap adds. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Adds the overlays, replacing those this manager added before. */
    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions o : getOverlayOptions()) {
            overlays.add(mBaiduMap.addOverlay(o));
        }
    }

    public final void removeFromMap() {
        for (Overlay o : overlays) {
            o.remove();
        }
        overlays.clear();
    }

    /** Moves the camera to fit every point of the added overlays. */
    public void zoomToSpan() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                b.include(((Marker) o).getPosition());
            } else if (o instanceof Polyline) {
                for (LatLng p : ((Polyline) o).getPoints()) {
                    b.include(p);
                }
            }
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
    }

    /** Consumes a tap on one of this manager's markers. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }

    /** A route's start and end markers (null icon = default) and its line. */
    static List<OverlayOptions> routeOptions(RouteLine<?> line, BitmapDescriptor start, BitmapDescriptor end, int color) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (line != null && !line.getPoints().isEmpty()) {
            List<LatLng> points = line.getPoints();
            options.add(new MarkerOptions().position(points.get(0)).icon(start).zIndex(10));
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(end).zIndex(10));
            options.add(new PolylineOptions().points(points).color(color).width(10).zIndex(9));
        }
        return options;
    }
}
