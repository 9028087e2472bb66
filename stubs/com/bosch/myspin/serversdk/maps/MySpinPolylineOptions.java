// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import java.util.ArrayList;
import java.util.List;

public final class MySpinPolylineOptions {
    private final List<MySpinLatLng> _points = new ArrayList<MySpinLatLng>();
    private boolean _visible = true;
    private int _color = 0xff000000;
    private float _width = 10.0f;

    public MySpinPolylineOptions add(MySpinLatLng point) {
        _points.add(point);
        return this;
    }

    public MySpinPolylineOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }

    /** ARGB colour. */
    public MySpinPolylineOptions color(int color) {
        _color = color;
        return this;
    }

    /** Width in screen pixels. */
    public MySpinPolylineOptions width(float width) {
        _width = width;
        return this;
    }

    public List<MySpinLatLng> getPoints() {
        return new ArrayList<MySpinLatLng>(_points);
    }

    public boolean isVisible() {
        return _visible;
    }

    public int getColor() {
        return _color;
    }

    public float getWidth() {
        return _width;
    }
}
