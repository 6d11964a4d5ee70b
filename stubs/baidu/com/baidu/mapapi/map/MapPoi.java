// Stand-in for the Baidu map SDK's MapPoi (a tapped point of interest). The stand-in map has no POI layer, so none
// is ever made; the type exists for BaiduMap.OnMapClickListener.
package com.baidu.mapapi.map;

public class MapPoi {
}
