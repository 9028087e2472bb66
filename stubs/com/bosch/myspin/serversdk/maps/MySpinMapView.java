// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view holding a MySpinMap. The map counts as loaded once the view is first attached to a window
 * (or loadMap() is called); the OnMapLoadedListener is then called once. onResume, onPause and
 * onDestroy follow the hosting screen; after onDestroy the map is cleared.
 */
public class MySpinMapView extends FrameLayout {

    public interface OnMapLoadedListener {
        void onMapLoadedListener();
    }

    private final MySpinMap _map;
    private OnMapLoadedListener _mapLoadedListener;
    private boolean _loaded;
    private boolean _resumed;
    private boolean _destroyed;

    public MySpinMapView(Context context) {
        this(context, new MySpinMapOptions());
    }

    public MySpinMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _map = new MySpinMap(new MySpinMapOptions());
    }

    public MySpinMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _map = new MySpinMap(new MySpinMapOptions());
    }

    public MySpinMapView(Context context, MySpinMapOptions options) {
        super(context);
        _map = new MySpinMap(options != null ? options : new MySpinMapOptions());
    }

    public MySpinMap getMap() {
        return _map;
    }

    /** Set after the map has loaded, the listener is called at once. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        _mapLoadedListener = listener;
        if (_loaded && listener != null) {
            listener.onMapLoadedListener();
        }
    }

    public boolean isMapLoaded() {
        return _loaded;
    }

    /** Marks the map loaded and calls the listener; later calls, or calls after onDestroy, do nothing. */
    public void loadMap() {
        if (_loaded || _destroyed) {
            return;
        }
        _loaded = true;
        if (_mapLoadedListener != null) {
            _mapLoadedListener.onMapLoadedListener();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!_loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadMap();
                }
            });
        }
    }

    public void onResume() {
        _resumed = true;
    }

    public void onPause() {
        _resumed = false;
    }

    public void onDestroy() {
        _resumed = false;
        _destroyed = true;
        _map.clear();
    }

    public boolean isResumed() {
        return _resumed;
    }

    public boolean isDestroyed() {
        return _destroyed;
    }
}
