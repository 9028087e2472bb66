// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

public final class MySpinMarkerOptions {
    private MySpinLatLng _position = new MySpinLatLng(0, 0);
    private boolean _visible = true;
    private float _anchorU = 0.5f;
    private float _anchorV = 1.0f;

    public MySpinMarkerOptions position(MySpinLatLng position) {
        _position = position;
        return this;
    }

    public MySpinMarkerOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    public MySpinMarkerOptions anchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        return this;
    }

    public MySpinLatLng getPosition() {
        return _position;
    }

    public boolean isVisible() {
        return _visible;
    }

    public float getAnchorU() {
        return _anchorU;
    }

    public float getAnchorV() {
        return _anchorV;
    }
}
