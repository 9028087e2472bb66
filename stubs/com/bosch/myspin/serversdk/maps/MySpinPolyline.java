// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a MySpinMap. Polylines are equal only to themselves.
 */
public final class MySpinPolyline {
    private final MySpinMap _map;
    private final String _id;
    private List<MySpinLatLng> _points;
    private boolean _visible;
    private int _color;
    private float _width;
    private boolean _removed;

    MySpinPolyline(MySpinMap map, String id, MySpinPolylineOptions options) {
        _map = map;
        _id = id;
        _points = options.getPoints();
        _visible = options.isVisible();
        _color = options.getColor();
        _width = options.getWidth();
    }

    public String getId() {
        return _id;
    }

    /** The list is copied; later changes to it do not move the line. */
    public void setPoints(List<MySpinLatLng> points) {
        _points = points == null ? new ArrayList<MySpinLatLng>() : new ArrayList<MySpinLatLng>(points);
    }

    public List<MySpinLatLng> getPoints() {
        return new ArrayList<MySpinLatLng>(_points);
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setColor(int color) {
        _color = color;
    }

    public int getColor() {
        return _color;
    }

    public void setWidth(float width) {
        _width = width;
    }

    public float getWidth() {
        return _width;
    }

    public void remove() {
        if (!_removed) {
            _removed = true;
            _map.onPolylineRemoved(this);
        }
    }

    public boolean isRemoved() {
        return _removed;
    }
}
