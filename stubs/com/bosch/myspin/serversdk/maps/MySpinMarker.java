// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

/**
 * A marker on a MySpinMap. Markers are equal only to themselves.
 */
public final class MySpinMarker {
    private final MySpinMap _map;
    private final String _id;
    private MySpinLatLng _position;
    private boolean _visible;
    private float _anchorU;
    private float _anchorV;
    private boolean _removed;
    private MySpinBitmapDescriptor _icon;

    MySpinMarker(MySpinMap map, String id, MySpinMarkerOptions options) {
        _map = map;
        _id = id;
        _position = options.getPosition();
        _visible = options.isVisible();
        _anchorU = options.getAnchorU();
        _anchorV = options.getAnchorV();
    }

    public String getId() {
        return _id;
    }

    public void setPosition(MySpinLatLng position) {
        _position = position;
    }

    public MySpinLatLng getPosition() {
        return _position;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setIcon(MySpinBitmapDescriptor icon) {
        _icon = icon;
    }

    /** Anchor as fractions of the icon: (0,0) top left, (1,1) bottom right. */
    public void setAnchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
    }

    public float getAnchorU() {
        return _anchorU;
    }

    public float getAnchorV() {
        return _anchorV;
    }

    /** Takes the marker off its map; removing twice does nothing. */
    public void remove() {
        if (!_removed) {
            _removed = true;
            _map.onMarkerRemoved(this);
        }
    }

    public boolean isRemoved() {
        return _removed;
    }

    @Override
    public String toString() {
        return "MySpinMarker(" + _id + ", " + _position + (_visible ? ", visible" : ", hidden") + ")";
    }
}
