// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MySpinMapView: keeps its markers, polylines, camera, map type, traffic layer
 * and UI settings, and calls the listeners. There is no rendering; performMapClick and
 * performMarkerClick play the user's taps on the car screen.
 */
public final class MySpinMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;

    public interface OnCameraChangeListener {
        void onCameraChange(MySpinCameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(MySpinLatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** @return true when the click was consumed */
        boolean onMarkerClick(MySpinMarker marker);
    }

    private final List<MySpinMarker> _markers = new ArrayList<MySpinMarker>();
    private final List<MySpinPolyline> _polylines = new ArrayList<MySpinPolyline>();
    private final MySpinUiSettings _uiSettings;
    private MySpinCameraPosition _camera;
    private int _mapType;
    private boolean _trafficEnabled;
    private int _nextId;
    private OnCameraChangeListener _cameraChangeListener;
    private OnMapClickListener _mapClickListener;
    private OnMarkerClickListener _markerClickListener;

    MySpinMap(MySpinMapOptions options) {
        _uiSettings = new MySpinUiSettings(options.getZoomControlsEnabled());
        _mapType = options.getMapType();
        _camera = options.getCamera() != null ? options.getCamera() : new MySpinCameraPosition(new MySpinLatLng(0, 0), MIN_ZOOM);
    }

    public MySpinMarker addMarker(MySpinMarkerOptions options) {
        MySpinMarker marker = new MySpinMarker(this, "m" + (_nextId++), options);
        _markers.add(marker);
        return marker;
    }

    public MySpinPolyline addPolyline(MySpinPolylineOptions options) {
        MySpinPolyline polyline = new MySpinPolyline(this, "p" + (_nextId++), options);
        _polylines.add(polyline);
        return polyline;
    }

    void onMarkerRemoved(MySpinMarker marker) {
        _markers.remove(marker);
    }

    void onPolylineRemoved(MySpinPolyline polyline) {
        _polylines.remove(polyline);
    }

    /** Markers on the map, in the order they were added. */
    public List<MySpinMarker> getMarkers() {
        return new ArrayList<MySpinMarker>(_markers);
    }

    public List<MySpinPolyline> getPolylines() {
        return new ArrayList<MySpinPolyline>(_polylines);
    }

    /** Removes all markers and polylines. */
    public void clear() {
        for (MySpinMarker marker : getMarkers()) {
            marker.remove();
        }
        for (MySpinPolyline polyline : getPolylines()) {
            polyline.remove();
        }
    }

    /** Applies the update at once (zoom kept between MIN_ZOOM and MAX_ZOOM) and tells the camera listener. */
    public void moveCamera(MySpinCameraUpdate update) {
        MySpinCameraPosition moved = update.applyTo(_camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.getZoom()));
        _camera = new MySpinCameraPosition(moved.getTarget(), zoom);
        if (_cameraChangeListener != null) {
            _cameraChangeListener.onCameraChange(_camera);
        }
    }

    public MySpinCameraPosition getCameraPosition() {
        return _camera;
    }

    public int getMapType() {
        return _mapType;
    }

    /** Types other than MAP_TYPE_NONE to MAP_TYPE_HYBRID are ignored. */
    public void setMapType(int mapType) {
        if (mapType >= MAP_TYPE_NONE && mapType <= MAP_TYPE_HYBRID) {
            _mapType = mapType;
        }
    }

    public boolean isTrafficEnabled() {
        return _trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        _trafficEnabled = enabled;
    }

    public MySpinUiSettings getUiSettings() {
        return _uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _markerClickListener = listener;
    }

    /** A tap on the map at the given position. */
    public void performMapClick(MySpinLatLng latLng) {
        if (_mapClickListener != null) {
            _mapClickListener.onMapClick(latLng);
        }
    }

    /**
     * A tap on a marker; hidden or removed markers cannot be tapped.
     * @return what the listener returned, false without a listener
     */
    public boolean performMarkerClick(MySpinMarker marker) {
        if (marker == null || marker.isRemoved() || !marker.isVisible() || _markerClickListener == null) {
            return false;
        }
        return _markerClickListener.onMarkerClick(marker);
    }
}
