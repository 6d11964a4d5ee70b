// Stand-in for the Baidu map SDK's Marker (an icon at a point), as added by BaiduMap.addOverlay(MarkerOptions).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private Bundle extraInfo;

    Marker(MarkerOptions o) {
        position = o.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The stand-in draws no icon, so the rotation is not kept. */
    public void setRotate(float rotate) {
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
