// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

/**
 * Where the map camera looks: its target and zoom level.
 */
public final class MySpinCameraPosition {
    private final MySpinLatLng _target;
    private final float _zoom;

    public MySpinCameraPosition(MySpinLatLng target, float zoom) {
        _target = target;
        _zoom = zoom;
    }

    public MySpinLatLng getTarget() {
        return _target;
    }

    public float getZoom() {
        return _zoom;
    }

    @Override
    public String toString() {
        return "MySpinCameraPosition(" + _target + ", zoom " + _zoom + ")";
    }
}
