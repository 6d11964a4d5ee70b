// Stand-in for the Baidu map SDK's MyLocationConfiguration (how the user-location layer is shown). The stand-in map
// draws no layer, so nothing of it is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
