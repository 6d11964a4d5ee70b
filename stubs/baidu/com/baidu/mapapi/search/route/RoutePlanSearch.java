// Stand-in for the Baidu search SDK's RoutePlanSearch, answering without a map server: between two nodes given as
// points, the route is the straight line from start to end; a node given only by a place name cannot be placed
// (no geocoder), so that search answers RESULT_NOT_FOUND with no lines. Results reach the listener later, on the
// main thread, as the real search's do.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Results still on their way reach no listener after this. */
    public void destroy() {
        listener = null;
    }

    /** The start-to-end line, or null when an end has no location. */
    private static List<LatLng> line(PlanNode from, PlanNode to) {
        return from == null || to == null || from.location == null || to.location == null ? null : Arrays.asList(from.location, to.location);
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<LatLng> points = line(option.from, option.to);
        final List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        if (points != null) {
            lines.add(new DrivingRouteLine(points));
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(new DrivingRouteResult(lines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR, lines));
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        List<LatLng> points = line(option.from, option.to);
        final List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        if (points != null) {
            lines.add(new WalkingRouteLine(points));
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(new WalkingRouteResult(lines.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR, lines));
                }
            }
        });
        return true;
    }
}
