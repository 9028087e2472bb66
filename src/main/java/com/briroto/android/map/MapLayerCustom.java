/*
 * Keeps a caller-chosen set of annotations and paths on a map provider, and reports a follow
 * region built from the annotations' positions. start creates a private MapLayerCommon subclass
 * that holds the following mode, layer listener, configuration and minimum span. Most public
 * methods forward to that layer, so they need start to have run first. Each add or remove call
 * updates both the provider and the local vector, then tells the layer listener, if one is set,
 * that the active region changed. stop takes every tracked item off the provider and empties both
 * vectors, so a later start begins with an empty layer.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A custom map layer. This layer has no default elements on it. Instead, the developer can
 * choose exactly which items to put on it by adding {@link GMapAnnotation}s and {@link GMapPath}s.
 *
 */
public class MapLayerCustom implements GMapLayerCustom {

    /**
     * Common layer logic backing this custom layer.
     */
    private class CustomMapLayer extends MapLayerCommon {

        public CustomMapLayer(GBriroto gBriroto, GMapProvider gMapProvider, MapLayerCustom owner) {
            super(gBriroto, gMapProvider);
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int eventType, int eventInfo, Object extra) {
            super.eventsOccurred(briroto, eventType, eventInfo, extra);
        }
    }

    /**
     * Only the item vectors are built here; the layer, provider and _briroto stay null until start
     * sets them.
     */
    public MapLayerCustom() {

        _annotations = new GVector<GMapAnnotation>();
        _paths = new GVector<GMapPath>();
        _started = false;
    }

    @Override
    public void setConfiguration(GPrimitive configuration) {
        _layer.setConfiguration(configuration);
    }

    /**
     * Start runs only once per stop. A null briroto or provider leaves the layer unstarted, with
     * no error.
     */
    @Override
    public void start(GBriroto briroto, GMapProvider provider) {
        if (_started == false && briroto != null && provider != null) {
            _briroto = briroto;
            _provider = provider;

            _layer = new CustomMapLayer(_briroto, _provider, this);
            _layer.start();
            // New layers start in following mode 2, the one mode in which getFollowRegion builds a
            // region.
            _layer.setFollowingMode(2);

            _started = true;
        }
    }

    @Override
    public void stop() {
        // Items leave the provider before the common layer stops; once stopped, a second stop call
        // does nothing.
        if (_started == true) {
            // Remove from map
            int count = _annotations.length();
            for (int i = 0; i < count; i++) {
                GMapAnnotation annotation = _annotations.at(i);
                _provider.removeAnnotation(annotation);
            }
            _annotations.removeAllElements();

            count = _paths.length();
            for (int i = 0; i < count; i++) {
                GMapPath path = _paths.at(i);
                _provider.removePath(path);
            }
            _paths.removeAllElements();
            _layer.stop();
            _started = false;
        }
    }

    @Override
    public int getFollowingMode() {
        int mode = _layer.getFollowingMode();
        return mode;
    }

    @Override
    public void setFollowingMode(int mode) {
        _layer.setFollowingMode(mode);
    }

    @Override
    public void setMapLayerCustomListener(GMapLayerCustomListener listener) {
        _listener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener) {
        _layer.setLayerListener(listener);
    }

    @Override
    public GMapRegion getFollowRegion() {
        // Default region is null
        GMapRegion region = null;

        // Follow the positions of all annotations
        int mode = _layer.getFollowingMode();
        // Any mode other than 2 yields null. With annotations A and B added in that order, the
        // layer receives the vector [A's position, B's position]; with no annotations it receives
        // an empty vector.
        if (mode == 2) {
            GVector<GLatLng> latlngs = new GVector<GLatLng>();
            int count = _annotations.length();
            for (int i = 0; i < count; i++) {
                GMapAnnotation annotation = _annotations.at(i);
                latlngs.addElement(annotation.getPosition());
            }
            // The layer turns the positions into a region; a null result is returned as is,
            // without capping, so callers must handle null.
            region = _layer.followRegionForLatLngs(latlngs);

            // Cap region to minimum span
            if (region != null) {
                region.capToMinimumSpan(_layer.getMinimumSpan());
            }
        }

        return region;
    }

    @Override
    public void mapRegionWasChanged(boolean continuous) {
        _layer.mapRegionWasChanged(continuous);
    }

    @Override
    public void userMapMovement() {
        _layer.userMapMovement();
    }

    @Override
    public void locationWasTapped(GLatLng location) {
    }

    @Override
    public void locationWasLongPressed(GLatLng location) {
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation) {
        // Only annotations held in _annotations are reported, matched by reference, so an equal
        // but different object is ignored. Nothing happens without a listener, and the first match
        // ends the search.
        if (null != _listener) {
            // We have a marker. Search for it in annotations list.
            int count = _annotations.length();
            for (int i = 0; i < count; i++) {
                GMapAnnotation annotationItem = _annotations.at(i);
                if (annotation == annotationItem) {
                    _listener.layerAnnotationWasSelected(Helpers.wrapThis(this), annotationItem);
                    break;
                }
            }
        }
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation) {
        // The listener is told after both the provider and the vector hold the annotation, so a
        // follow region it asks for already includes it.
        _provider.addAnnotation(annotation);
        _annotations.addElement(annotation);
        if (null != _layer.getLayerListener()) {
            _layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void removeAnnotation(GMapAnnotation annotation) {
        // The provider is asked to remove the annotation even if this layer never added it; the
        // vector and listener are updated afterwards.
        _provider.removeAnnotation(annotation);
        _annotations.removeElement(annotation);
        if (null != _layer.getLayerListener()) {
            _layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void addPath(GMapPath path) {
        _provider.addPath(path);
        _paths.addElement(path);
        if (null != _layer.getLayerListener()) {
            _layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void removePath(GMapPath path) {
        _provider.removePath(path);
        _paths.removeElement(path);
        if (null != _layer.getLayerListener()) {
            _layer.getLayerListener().activeRegionChanged();
        }
    }

    /**
     * The provider only creates the object; this layer does not track it until addAnnotation is
     * called with it.
     */
    @Override
    public GMapAnnotation createAnnotation(int annotationType) {
        return _provider.createAnnotation(annotationType);
    }

    @Override
    public GMapPath createPath(int pathType) {
        return _provider.createPath(pathType);
    }

    /**
     * True between a successful start and the next stop, and checked by both so that neither runs
     * twice.
     */
    private boolean _started;
    private GBriroto _briroto;
    private GMapProvider _provider;
    /**
     * Annotations in the order added; the follow region and the selection lookup both walk this
     * vector.
     */
    private GVector<GMapAnnotation> _annotations;
    private GVector<GMapPath> _paths;
    private GMapLayerCustomListener _listener;

    private CustomMapLayer _layer;
}
