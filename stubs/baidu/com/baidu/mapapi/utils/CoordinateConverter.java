// Stand-in for the Baidu map SDK's CoordinateConverter. The stand-in map, location client and route search all use
// one datum (the coordinates as given), so converting returns the input point unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /**
     * Gives back the point set by coord, or null if none was set; the Baidu SDK shifts GPS points
     * into its own BD-09 coordinates.
     */
    public LatLng convert() {
        return coord;
    }
}
