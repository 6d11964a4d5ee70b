// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    /** No effect: the stand-in client always reads both the GPS and the network provider. */
    public void setOpenGps(boolean openGps) {
    }

    /** No effect: the stand-in's map, converter and client share one datum, so no conversion is made. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between callbacks; below 1000 means one callback only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
