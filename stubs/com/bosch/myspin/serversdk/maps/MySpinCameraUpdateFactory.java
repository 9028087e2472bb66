// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

public final class MySpinCameraUpdateFactory {
    private MySpinCameraUpdateFactory() {
    }

    public static MySpinCameraUpdate newLatLng(MySpinLatLng latLng) {
        return new MySpinCameraUpdate(latLng, Float.NaN, 0);
    }

    public static MySpinCameraUpdate newLatLngZoom(MySpinLatLng latLng, float zoom) {
        return new MySpinCameraUpdate(latLng, zoom, 0);
    }

    public static MySpinCameraUpdate zoomTo(float zoom) {
        return new MySpinCameraUpdate(null, zoom, 0);
    }

    public static MySpinCameraUpdate zoomBy(float amount) {
        return new MySpinCameraUpdate(null, Float.NaN, amount);
    }

    public static MySpinCameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static MySpinCameraUpdate zoomOut() {
        return zoomBy(-1);
    }
}
