// Stand-in for the Baidu location SDK's BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Never called by the stand-in LocationClient (it looks up no POI). */
    void onReceivePoi(BDLocation poiLocation);
}
