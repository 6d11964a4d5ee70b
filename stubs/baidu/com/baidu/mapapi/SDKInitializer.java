// Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map has no native engine, key check or tiles to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // nothing to start: MapView and BaiduMap are plain Java objects (no native library, no key check)
    }
}
