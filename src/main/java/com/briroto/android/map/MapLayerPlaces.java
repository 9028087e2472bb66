/*
 * Shows a set of places as map annotations: each added place gets an annotation from the map
 * provider, recorded in a place-to-annotation table, with an optional style primitive kept per
 * annotation. Selection, per-state drawables and style changes all funnel through
 * updateAnnotationStyle, which picks the marker drawable and applies style-driven visibility and
 * label. A long press, when enabled, creates a single dropped-pin place that is added and selected
 * like any other place. Following mode, listeners and region capping are delegated to a
 * MapLayerCommon helper, and getFollowRegion fits either all places or the selected one. start
 * must run before the other methods, because _layer and _mapProvider are only assigned there.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class MapLayerPlaces implements GMapLayerPlaces
{
    /**
     * Only the first start with a non-null briroto and map provider takes effect; later calls are
     * ignored until stop.
     */
    @Override
    public void start(GBriroto briroto, final GMapProvider mapProvider)
    {
        // check to make sure we're not already started
        if (!_started && briroto != null && mapProvider != null) {
            // store references to briroto and map provider
            _briroto = briroto;
            _mapProvider = mapProvider;

            // create the layer helper
            _layer = new MapLayerCommon(_briroto, _mapProvider);
            // The helper is started before the default mode is set; mode 3 is one of the modes for
            // which getFollowRegion fits every place on the map.
            _layer.start();

            // default following mode
            _layer.setFollowingMode(3);

            // done
            _started = true;
        }
    }

    @Override
    public void stop()
    {
        if (_started) {
            // Every annotation is removed from the provider before both tables are cleared, so no
            // markers from this layer stay on the map after stop.
            Enumeration<GPlace> enumeration = _placeAnnotations.keys();
            while (enumeration.hasMoreElements()) {
                GPlace place = (GPlace)enumeration.nextElement();
                GMapAnnotation annotation = _placeAnnotations.get(place);
                _mapProvider.removeAnnotation(annotation);
            }
            _placeAnnotations.clear();
            _annotationStyles.clear();

            // stop the layer helper
            _layer.stop();

            _started = false;
        }
    }

    @Override
    public GMapRegion getFollowRegion()
    {
        // Modes 2 through 5 fit every place on the map, mode 6 fits only the selected place, and
        // any other mode yields null.
        GMapRegion mapRegion = null;
        int followingMode = _layer.getFollowingMode();
        if ( (2 == followingMode) ||
             (3 == followingMode) ||
             (4 == followingMode) ||
             (5 == followingMode) )
        {
            // Each GPlace is added directly as a GLatLng, so the places themselves serve as the
            // coordinates; with no places the vector is empty.
            GVector<GLatLng> latLngVector = new GVector<GLatLng>();
            Enumeration<GPlace> enumeration = _placeAnnotations.keys();
            while (enumeration.hasMoreElements()) {
                GPlace place = (GPlace)enumeration.nextElement();
                latLngVector.addElement(place);
            }

            mapRegion = _layer.followRegionForLatLngs(latLngVector);
        }
        else if (6 == followingMode) {
            if (_selectedPlace != null) {
                // Both corners are the selected place, so this region has zero width and height
                // until the minimum span cap below is applied.
                mapRegion = new MapRegion(
                        _selectedPlace.getLatitude(),
                        _selectedPlace.getLongitude(),
                        _selectedPlace.getLatitude(),
                        _selectedPlace.getLongitude());
            }
        }

        if (mapRegion != null) {
            mapRegion.capToMinimumSpan(_layer.getMinimumSpan());
        }

        return mapRegion;
    }

    @Override
    public void setMapLayerPlacesListener(GMapLayerPlacesListener listener)
    {
        _listener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener)
    {
        // give the layer helper the layer listener
        _layer.setLayerListener(listener);
    }

    @Override
    public void setConfiguration(GPrimitive config)
    {
        // apply the configuration primitive to the layer helper
        _layer.setConfiguration(config);
    }

    @Override
    public void setFollowingMode(int mode)
    {
        // set the following mode in the layer helper
        _layer.setFollowingMode(mode);
    }

    @Override
    public int getFollowingMode()
    {
        return _layer.getFollowingMode();
    }

    @Override
    public void locationWasTapped(GLatLng latlng)
    {
    }

    @Override
    public void locationWasLongPressed(GLatLng latlng)
    {
        // Long presses are ignored unless enableDroppedPin was called; setDroppedPin replaces any
        // earlier pin, so the listener receives the new place.
        if (_droppedPinEnabled ) {
            GPlace place = BrirotoFactory.createPlace(latlng.getLatitude(), latlng.getLongitude(), CoreFactory.createString("Dropped Pin"));
            setDroppedPin(place);

            if (null != _listener) {
                _listener.pinWasDropped(Helpers.wrapThis(this), _droppedPlace);
            }
        }
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        // Annotations are matched by identity with a linear scan of the table; the listener hears
        // about any matched place, including the dropped pin.
        Enumeration<GPlace> enumeration = _placeAnnotations.keys();
        while (enumeration.hasMoreElements()) {
            GPlace place = (GPlace)enumeration.nextElement();
            GMapAnnotation candidate =  _placeAnnotations.get(place);

            if (candidate != annotation)
            {
                continue;
            }

            if (null != _listener) {
                _listener.placeWasSelected(Helpers.wrapThis(this), place);
            }

            // Selecting another place discards the dropped pin. The break is needed because
            // clearDroppedPin removes an entry from the table being enumerated. Selecting the pin
            // itself keeps it and leaves the selection as is.
            if (_droppedPlace != place) {
                clearDroppedPin();
                setSelectedPlace(place);
                break;
            }
        }
    }

    @Override
    public void userMapMovement()
    {
        _layer.userMapMovement();
    }

    @Override
    public void mapRegionWasChanged(boolean follow)
    {
        _layer.mapRegionWasChanged(follow);
    }

    @Override
    public void addPlace(GPlace place)
    {
        addPlace(place, null);
    }

    @Override
    public void addPlace(GPlace place, GPrimitive style)
    {
        // A null place is ignored. The style is stored before updateAnnotationStyle runs, because
        // that method reads it back from _annotationStyles.
        if (null != place) {
            GMapAnnotation annotation = createAnnotation(place);

            if (null != style) {
                _annotationStyles.put(annotation, style);
            }

            annotation.setValid(true);

            // The bubble, property 11, is shown unless the style explicitly sets its visibility
            // key.
            if ((null != style) && style.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY())) {
                boolean visible = style.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());
                annotation.setProperty(11, visible);
            }
            else {
                annotation.setProperty(11, true);
            }

            // A newly added place is always drawn in the unselected state, even if it is already
            // the selected place; setDroppedPin relies on setSelectedPlace afterwards to restyle
            // it.
            updateAnnotationStyle(annotation, false);

            _mapProvider.addAnnotation(annotation);
            _placeAnnotations.put(place, annotation);

            if (_layer.getLayerListener() != null) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    @Override
    public void removePlace(GPlace place)
    {
        if (null != place) {
            // The table entry is removed before setSelectedPlace(null) runs, so the removed
            // annotation is not looked up and restyled.
            GMapAnnotation annotation = _placeAnnotations.get(place);
            _mapProvider.removeAnnotation(annotation);

            _placeAnnotations.remove(place);

            if (place == _droppedPlace) {
                // When the dropped pin is also selected, both references are cleared so the
                // remaining markers return to their normal styling.
                if (_droppedPlace == _selectedPlace) {
                    // Force selected place to null so we can go back to stock markers
                    _droppedPlace = null;
                    setSelectedPlace(null);
                }
                else {
                    _droppedPlace = null;
                }
            }
            else if (place == _selectedPlace) {
                setSelectedPlace(null);
            }

            if (_layer.getLayerListener() != null) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    @Override
    public void setSelectedPlace(GPlace place)
    {
        // The previously selected annotation reverts to normal styling and the new one gets
        // selected styling; a place with no annotation is still recorded as selected.
        if ( null != _selectedPlace) {
            GMapAnnotation annotation = _placeAnnotations.get(_selectedPlace);
            if ( null != annotation) {
                updateAnnotationStyle(annotation, false);
            }
        }

        if (null != place) {
            GMapAnnotation annotation = _placeAnnotations.get(place);
            if ( null != annotation) {
                updateAnnotationStyle(annotation, true);
            }
        }

        _selectedPlace = place;

        // The listener is notified on every call, even when the selection does not change.
        if (_layer.getLayerListener() != null) {
            _layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public GPlace getSelectedPlace()
    {
        return _selectedPlace;
    }

    @Override
    public void highlightSelectedPlace(boolean highlighted)
    {
    }

    @Override
    public void setPlaceStyle(GPlace place, GPrimitive style)
    {
        // A style is only applied to a place already on the map; it replaces any earlier style and
        // is drawn according to the current selection.
        if ( (null == place) || (null == style) ) {
            return;
        }

        GMapAnnotation annotation = _placeAnnotations.get(place);
        if (null == annotation) {
            return;
        }

        _annotationStyles.put(annotation, style);

        updateAnnotationStyle(annotation, (place == _selectedPlace));
    }

    @Override
    public void setPlacesStateDrawable(int state, GDrawable drawable)
    {
        // State 1 sets the normal drawable and state 2 the selected one; other states change
        // nothing but still trigger the restyle below. A null drawable reverts to the recolored
        // stock marker.
        if (1 == state) {
            _normalStateDrawable = drawable;
        }
        else if (2 == state) {
            _selectedStateDrawable = drawable;
        }

        // This class only sets _stateDrawablesVisible at its declaration, so every call restyles
        // all annotations.
        if (_stateDrawablesVisible) {
            Enumeration<GPlace> enumeration = _placeAnnotations.keys();
            while (enumeration.hasMoreElements()) {
                GPlace place = (GPlace)enumeration.nextElement();
                GMapAnnotation annotation = _placeAnnotations.get(place);
                if (_selectedPlace == place) {
                    updateAnnotationStyle(annotation, true);
                }
                else {
                    updateAnnotationStyle(annotation, false);
                }
            }
        }
    }

    @Override
    public void enableDroppedPin() {
        _droppedPinEnabled = true;
    }

    @Override
    public void disableDroppedPin() {
        _droppedPinEnabled = false;
        // Disabling also removes any existing pin; the removal goes through removePlace, which
        // clears _droppedPlace.
        clearDroppedPin();
    }

    @Override
    public void clearDroppedPin() {
        if (_droppedPlace != null) {
            removePlace(_droppedPlace);
        }
    }

    @Override
    public GPlace getDroppedPinPlace() {
        return _droppedPlace;
    }


    private void updateAnnotationStyle(GMapAnnotation annotation, boolean selected)
    {
        // Property 7 holds the marker drawable. A global state drawable takes precedence over the
        // style; otherwise the stock marker is recolored with the style's color or the default
        // color.
        GPrimitive style = _annotationStyles.get(annotation);

        if (selected) {
            if (null != _selectedStateDrawable) {
                annotation.setProperty(7, _selectedStateDrawable);
            }
            else {
                GDrawable drawable = _mapProvider.getStockDrawable(CoreFactory.createString("marker_destination_plain"));
                // The default selected color is orange; the unselected branch below defaults to
                // black and reads the plain destination_color key instead.
                String color = MCP.COLOR_BRIROTO_ORANGE();
                if (null != style) {
                    String styleColor = style.getString(CoreFactory.createString("destination_color_selected"));
                    if (null != styleColor) {
                        color = styleColor;
                    }
                }
                annotation.setProperty(7, _mapProvider.recolorDrawable(drawable, color));
            }
        }
        else {
            if (null != _normalStateDrawable) {
                annotation.setProperty(7, _normalStateDrawable);
            } else {
                GDrawable drawable = _mapProvider.getStockDrawable(CoreFactory.createString("marker_destination_plain"));
                String color = MCP.COLOR_BRIROTO_BLACK();
                if (null != style) {
                    String styleColor = style.getString(CoreFactory.createString("destination_color"));
                    if (null != styleColor) {
                        color = styleColor;
                    }
                }
                annotation.setProperty(7, _mapProvider.recolorDrawable(drawable, color));
            }
        }

        // Without a style, the visibility, bubble and label properties are left as they are; each
        // style key, when present, overrides one of them.
        if (null != style) {
            if (style.hasKey(MapConstants.STYLE_DESTINATION_VISIBLE_KEY())) {
                boolean visible = style.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY());
                annotation.setProperty(3, visible);
            }
            if (style.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY())) {
                boolean visible = style.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());
                annotation.setProperty(11, visible);
            }
            if (style.hasKey(MapConstants.STYLE_DESTINATION_CUSTOM_LABEL_KEY())) {
                String customLabel = style.getString(MapConstants.STYLE_DESTINATION_CUSTOM_LABEL_KEY());
                annotation.setProperty(2, customLabel);
            }
        }
    }

    private void setDroppedPin(GPlace place)
    {
        // Only one dropped pin exists at a time, so the old one is removed before the new one is
        // recorded.
        if (null != _droppedPlace) {
            removePlace(_droppedPlace);
        }

        _droppedPlace = place;

        if (null != _droppedPlace) {
            // The place is added before it is selected, so setSelectedPlace finds its annotation
            // in the table and applies selected styling.
            addPlace(_droppedPlace);
            setSelectedPlace(_droppedPlace);
        }
    }

    private GMapAnnotation createAnnotation(GPlace place)
    {
        // The annotation is type 3, positioned at the place, labelled with the place name and
        // given the default bubble drawable as property 14; it is null if the provider returns
        // null.
        GMapAnnotation annotation = _mapProvider.createAnnotation(3);
        if ( null != annotation ) {
            annotation.setPosition(place);
            annotation.setProperty(2, place.getName());
            annotation.setProperty(14, _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_BUBBLE()));
        }
        return annotation;
    }

    /** The Briroto SDK object. */
    private GBriroto                                        _briroto;

    /** The map provider wrapper. */
    private GMapProvider                                    _mapProvider;

    /**
     * Created in start; holds the following mode, layer listener, configuration and minimum span
     * that this class delegates to.
     */
    private MapLayerCommon                                  _layer;

    /** The listener for this layer's events. */
    private GMapLayerPlacesListener                         _listener;

    /** A global drawable for overriding the default state drawable for the place. */
    private GDrawable _normalStateDrawable       = null;

    /** A global drawable for overriding the default selected state drawable for the place. */
    private GDrawable _selectedStateDrawable      = null;

    /** Visibility tracking for state drawables. */
    private boolean                                         _stateDrawablesVisible = true;

    /** Whether or not we're started. */
    private boolean                                         _started = false;

    /**
     * One annotation per place on the map; it drives follow regions, annotation-to-place lookup,
     * selection restyling and teardown in stop.
     */
    private GHashtable<GPlace, GMapAnnotation>              _placeAnnotations = new GHashtable<GPlace, GMapAnnotation>();
    /**
     * Contains entries only for annotations given a style through addPlace or setPlaceStyle; stop
     * clears it.
     */
    private GHashtable<GMapAnnotation, GPrimitive>          _annotationStyles = new GHashtable<GMapAnnotation, GPrimitive>();
    /**
     * May refer to a place that has no annotation, since setSelectedPlace does not require one.
     */
    private GPlace                                          _selectedPlace;
    /**
     * At most one dropped pin; while it is set, it is also in _placeAnnotations.
     */
    private GPlace                                          _droppedPlace;
    /**
     * Gates locationWasLongPressed; it starts off false.
     */
    private boolean                                         _droppedPinEnabled = false;
}
