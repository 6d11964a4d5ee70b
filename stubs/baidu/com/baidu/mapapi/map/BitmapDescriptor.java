// Stand-in for the Baidu map SDK's BitmapDescriptor (a marker icon). The stand-in map draws no icons, so it keeps
// nothing of the picture it was made from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
