/*
 * Shows place markers as provider annotations, keeping a table from each place to its annotation,
 * and uses a plain MapLayerCommon for following mode, layer listener and minimum span. addMarker
 * creates an annotation at the place, puts it on the provider and records it. removeMarker and
 * stop take annotations back off. getFollowRegion covers all marker places in following modes 2 to
 * 5, only the selected place in mode 6, and returns null otherwise. Taps on annotations are
 * matched back to their place and passed to the markers listener.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * A map layer that shows place markers.
 *
 */
public class MapLayerMarkers implements GMapLayerMarkers {

    public MapLayerMarkers() {
        _annotationsByPlace = new GHashtable<GPlace, GMapAnnotation>();

        _started = false;
    }

    @Override
    public void setConfiguration(GPrimitive configuration) {
        _layer.setConfiguration(configuration);
    }

    @Override
    public void start(GBriroto briroto, GMapProvider provider) {
        if (_started == false && briroto != null && provider != null) {
            _briroto = briroto;
            _provider = provider;

            _layer = new MapLayerCommon(_briroto, _provider);
            _layer.start();
            // Mode 1 is the default, and getFollowRegion returns null in it until the mode
            // changes.
            _layer.setFollowingMode(1);

            _started = true;
        }
    }

    @Override
    public void stop() {
        if (_started == true) {
            // Each mapped annotation leaves the provider before the table is cleared;
            // _selectedPlace is kept across stop.
            Enumeration<GPlace> enumeration = _annotationsByPlace.keys();
            while (enumeration.hasMoreElements()) {
                GPlace place = enumeration.nextElement();
                GMapAnnotation annotation = _annotationsByPlace.get(place);
                _provider.removeAnnotation(annotation);
            }
            _annotationsByPlace.clear();
            _layer.stop();
            _started = false;
        }
    }

    @Override
    public int getFollowingMode() {
        int followingMode = _layer.getFollowingMode();
        return followingMode;
    }

    @Override
    public void setFollowingMode(int followingMode) {
        // Assign new mode
        _layer.setFollowingMode(followingMode);
    }

    @Override
    public void setMapLayerMarkersListener(GMapLayerMarkersListener listener) {
        _markersListener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener) {
        _layer.setLayerListener(listener);
    }

    @Override
    public GMapRegion getFollowRegion() {
        // Default region is null
        GMapRegion region = null;

        int followingMode = _layer.getFollowingMode();

        // If following all markers
        if ((followingMode == 2) ||
            (followingMode == 3) ||
            (followingMode == 4) ||
            (followingMode == 5)) {

            // Build up array of lat lngs
            GVector<GLatLng> latlngs = new GVector<GLatLng>();
            Enumeration<GPlace> enumeration = _annotationsByPlace.keys();
            while (enumeration.hasMoreElements()) {
                GPlace place = enumeration.nextElement();
                // Each place is added directly as a GLatLng, so no position is copied out; with no
                // markers the layer gets an empty vector.
                latlngs.addElement(place);
            }
            region = _layer.followRegionForLatLngs(latlngs);
        }

        // ... else if marker following mode...
        else if (followingMode == 6) {
            // The selected place's latitude and longitude are given twice, so the region has no
            // extent before the minimum-span cap; with none selected the result is null.
            if (_selectedPlace != null) {
                // ...follow selected marker
                region = new MapRegion(
                            _selectedPlace.getLatitude(), _selectedPlace.getLongitude(),
                            _selectedPlace.getLatitude(), _selectedPlace.getLongitude());
            }
        }

        // Cap region to minimum span
        if (region != null) {
            region.capToMinimumSpan(_layer.getMinimumSpan());
        }

        return region;
    }

    @Override
    public GPlace getSelectedMarker() {
        return _selectedPlace;
    }

    @Override
    public void setSelectedMarker(GPlace place) {
        // Assign
        _selectedPlace = place;

        // Notify active region changed
        if (null != _layer.getLayerListener()) {
            _layer.getLayerListener().activeRegionChanged();
        }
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
        // The whole table is scanned by reference with no early exit, and matches are reported
        // only when a listener is set.
        Enumeration<GPlace> enumeration = _annotationsByPlace.keys();
        while (enumeration.hasMoreElements()) {
            GPlace place = enumeration.nextElement();
            GMapAnnotation markerAnnotation = _annotationsByPlace.get(place);
            if (markerAnnotation == annotation) {
                if (null != _markersListener) {
                    _markersListener.markerWasTapped(Helpers.wrapThis(this), place);
                }
            }
        }
    }

    @Override
    public void addMarker(GPlace place, GDrawable drawable) {
        if (place != null) {
            // A null annotation from the provider leaves nothing on the map or in the table, yet
            // the listener is still notified below.
            GMapAnnotation annotation = _provider.createAnnotation(3);
            if (annotation != null) {
                annotation.setPosition(place);
                annotation.setValid(true);
                annotation.setProperty(11, false);
                _provider.addAnnotation(annotation);

                // Map place to its annotation
                _annotationsByPlace.put(place, annotation);

                annotation.setProperty(7, drawable);
            }

            // Notify active region changed
            if (null != _layer.getLayerListener()) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    @Override
    public void removeMarker(GPlace place) {
        if (place != null) {
            GMapAnnotation annotation = _annotationsByPlace.get(place);
            _provider.removeAnnotation(annotation);
            _annotationsByPlace.remove(place);

            // Notify active region changed
            if (null != _layer.getLayerListener()) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    @Override
    public void setMarkerDrawable(GPlace place, GDrawable drawable) {
        // Places without a marker are ignored; otherwise only the existing annotation's drawable
        // property is replaced.
        if (place != null) {
            GMapAnnotation annotation = _annotationsByPlace.get(place);
            if (annotation != null) {
                annotation.setProperty(7, drawable);
            }
        }
    }

    private boolean _started;
    private GBriroto _briroto;
    private GMapProvider _provider;
    private GMapLayerMarkersListener _markersListener;
    /**
     * One annotation per place, keyed by place; it also drives the follow region, the tap lookup
     * and stop's cleanup.
     */
    private GHashtable<GPlace, GMapAnnotation> _annotationsByPlace;
    private GPlace _selectedPlace;
    private MapLayerCommon _layer;
}
