// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

/**
 * A camera change made by MySpinCameraUpdateFactory; MySpinMap.moveCamera applies it.
 */
public final class MySpinCameraUpdate {
    private final MySpinLatLng _target;
    private final float _zoom;
    private final float _zoomBy;

    /**
     * @param target new target, or null to keep it
     * @param zoom new zoom, or NaN to keep it
     * @param zoomBy added to the zoom after that
     */
    MySpinCameraUpdate(MySpinLatLng target, float zoom, float zoomBy) {
        _target = target;
        _zoom = zoom;
        _zoomBy = zoomBy;
    }

    MySpinCameraPosition applyTo(MySpinCameraPosition current) {
        MySpinLatLng target = _target != null ? _target : current.getTarget();
        float zoom = Float.isNaN(_zoom) ? current.getZoom() : _zoom;
        return new MySpinCameraPosition(target, zoom + _zoomBy);
    }
}
