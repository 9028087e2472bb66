// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

/**
 * Settings a MySpinMapView starts with.
 */
public final class MySpinMapOptions {
    private boolean _zoomControlsEnabled = true;
    private int _mapType = MySpinMap.MAP_TYPE_NORMAL;
    private MySpinCameraPosition _camera;

    public MySpinMapOptions zoomControlsEnabled(boolean enabled) {
        _zoomControlsEnabled = enabled;
        return this;
    }

    public MySpinMapOptions mapType(int mapType) {
        _mapType = mapType;
        return this;
    }

    public MySpinMapOptions camera(MySpinCameraPosition camera) {
        _camera = camera;
        return this;
    }

    public boolean getZoomControlsEnabled() {
        return _zoomControlsEnabled;
    }

    public int getMapType() {
        return _mapType;
    }

    public MySpinCameraPosition getCamera() {
        return _camera;
    }
}
