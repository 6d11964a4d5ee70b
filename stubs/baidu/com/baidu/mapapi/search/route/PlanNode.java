// Stand-in for the Baidu search SDK's PlanNode (a route end: a point, or a place name in a city). The stand-in
// search has no geocoder, so a node made from a place name keeps no location.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }

    public static PlanNode withCityNameAndPlaceName(String city, String name) {
        return new PlanNode(null);
    }
}
