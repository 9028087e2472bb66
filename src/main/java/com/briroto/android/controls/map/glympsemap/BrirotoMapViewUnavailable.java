/*
 * Stands in for a map provider when no map can be shown: a TextView that takes the map-provider
 * calls and either ignores them or answers with fixed values, so callers can drive it like a real
 * map while nothing is drawn. The annotations and paths it creates are inert objects that keep
 * only their type and, for annotations, a position. Stock drawables and recoloring still go
 * through the shared BrirotoMapCommon helpers. initialize reports success to its listener at once,
 * and each layout pass shows the stored text resource centered in the view.
 */
package com.briroto.android.controls.map.glympsemap;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.map.GMapAnnotation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.GMapProviderListener;
import com.briroto.android.map.GMapRegion;
import com.briroto.android.map.GPathSegment;
import com.briroto.android.map.MapRegion;

/**
 * A fallback view for when a map is unavailable for display on the current device.<br>
 */
public class BrirotoMapViewUnavailable extends TextView implements BrirotoMapView, GMapProvider {

    /**
     * A placeholder annotation which won't draw anywhere.
     */
    private static class UnavailableAnnotation implements GMapAnnotation {
        /**
         * Stored only so getPosition can hand it back; stays null until setPosition is called.
         */
        protected GLatLng position;
        protected int type;

        @Override
        public void setProperty(int key, boolean value) {}

        @Override
        public void setProperty(int key, String value) {}

        @Override
        public void setProperty(int key, long value) {}

        @Override
        public void setProperty(int key, double value) {}

        @Override
        public void setProperty(int key, float value) {}

        @Override
        public void setProperty(int key, GCommon value) {}

        @Override
        public void setPosition(GLatLng position) {
            this.position = position;
        }

        @Override
        public GLatLng getPosition() {
            return position;
        }

        @Override
        public void setValid(boolean valid) {}

        /**
         * Returns false whatever setValid was given, because setValid keeps nothing, so callers
         * that check validity treat this annotation as not shown.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public int getAnnotationType() {
            return type;
        }

        /**
         * An unavailable annotation.<br>
         * @param type The system-defined annotation type class.
         */
        public UnavailableAnnotation(int type) {
            this.type = type;
        }
    }

    /**
     * A placeholder path which won't draw anywhere.
     */
    private static class UnavailablePath implements GMapPath {
        /**
         * Holds the type exactly as passed to createPath, with no mapping, unlike the annotation
         * types.
         */
        int type;

        @Override
        public void setSegment(GPathSegment segment) {}

        @Override
        public void setTrack(GTrack track) {}

        @Override
        public void setProperty(int key, boolean value) {}

        @Override
        public void setProperty(int key, String value) {}

        @Override
        public void setProperty(int key, long value) {}

        @Override
        public void setProperty(int key, double value) {}

        @Override
        public void setProperty(int key, float value) {}

        @Override
        public void setProperty(int key, GCommon value) {}

        @Override
        public int getPathType() {
            return type;
        }

        /**
         * An unavailable path.<br>
         * @param type The system-defined path type class.
         */
        public UnavailablePath(int type) {
           this.type = type;
        }
    }

    /**
     * A string resource id rather than literal text; onLayout passes it to setText.
     */
    private int text;
    private OnProviderInitializedListener listener;

    /**
     * A TextView backed map which has no functionality.<br>
     * @param context The parent context.
     * @param text The fallback text resource for this map.
     */
    public BrirotoMapViewUnavailable(Context context, int text) {
        super(context);

        this.text = text;
    }

    @Override
    public GMapAnnotation createAnnotation(int type) {
        // Only types 2 and 3 are kept as given; any other value, including 1, becomes type 0, so
        // createAnnotation(1).getAnnotationType() returns 0.
        switch (type) {
            case 2:
                return new UnavailableAnnotation(2);

            case 3:
                return new UnavailableAnnotation(3);

            default:
                return new UnavailableAnnotation(0);
        }
    }

    @Override
    public GMapPath createPath(int type) {
        // The requested type passes through unchanged, so createPath(5).getPathType() returns 5.
        return new UnavailablePath(type);
    }

    @Override
    public void removePath(GMapPath path) {}

    @Override
    public void addPath(GMapPath path) {}

    @Override
    public int getMapType() {
        // Reports type 1 even though setMapType ignores its argument and isMapTypeSupported
        // answers false for every type.
        return 1;
    }

    @Override
    public void setMapType(int mapType) {}

    @Override
    public void setMapStyle(int style) {}

    @Override
    public void setCameraCenter(GLatLng position) {}

    @Override
    public void setCameraCenter(GLatLng position, double spanLat, double spanLng) {}

    @Override
    public void zoomIn() {}

    @Override
    public void zoomOut() {}

    @Override
    public GDrawable getStockDrawable(String identifier) {
        // Uses this view's context, so stock drawables still resolve while no map exists.
        return BrirotoMapCommon.getStockDrawable(getContext(), identifier);
    }

    @Override
    public boolean isLayerTypeSupported(int layerType) {
        return false;
    }

    @Override
    public boolean isLayerTypeEnabled(int layerType) {
        return false;
    }

    @Override
    public void setLayerTypeEnabled(int layerType, boolean enabled) {}

    @Override
    public GDrawable recolorDrawable(GDrawable source, String color) {
        return BrirotoMapCommon.recolorDrawable(getContext(), source, color);
    }

    @Override
    public void setMapProviderListener(GMapProviderListener listener) {}

    @Override
    public void start() {}

    @Override
    public int getPreferredLogoPosition() {
        // A fixed logo position, unlike providers that derive it from the enabled features.
        return 1;
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation) {}

    @Override
    public void removeAnnotation(GMapAnnotation annotation) {}

    @Override
    public boolean isFeatureSupported(int feature) {
        return false;
    }

    @Override
    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    @Override
    public void setFeatureEnabled(int feature, boolean enable) {}

    @Override
    public boolean isMapTypeSupported(int mapType) {
        return false;
    }

    @Override
    public void initialize(OnProviderInitializedListener listener) {
        // The listener is kept and, when not null, called with true before initialize returns, so
        // the caller must be ready for the callback during this call; a null listener means no
        // notification at all.
        this.listener = listener;

        if (this.listener != null) {
            this.listener.onProviderInitialized(true);
        }
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public GMapRegion getVisibleMapRegion() {
        // Builds a new region from the same fixed numbers on each call, whatever this view's size
        // or padding.
        return new MapRegion(30, -120, 45, -70);
    }

    @Override
    public void setCameraBounds(GMapRegion bounds) {}

    @Override
    public void setPadding(GPrimitive padding) {}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Update text alignment
        setText(text);
        // Text and centering are reapplied on every layout pass, so the shown message always comes
        // from the resource given to the constructor and sits in the middle of the space the
        // layout assigns.
        setGravity(Gravity.CENTER);
    }
}
