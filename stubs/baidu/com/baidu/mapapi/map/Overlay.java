// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap (kept in its overlay list until removed).
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    /** Takes the overlay off its map; a second call does nothing. */
    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
