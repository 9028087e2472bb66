// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

public final class MySpinUiSettings {
    private boolean _zoomControlsEnabled;

    MySpinUiSettings(boolean zoomControlsEnabled) {
        _zoomControlsEnabled = zoomControlsEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return _zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        _zoomControlsEnabled = enabled;
    }
}
