/*
 * Wraps a MySpin map view so it can serve as a Briroto GMapProvider. createMapView builds the view
 * and registers it for map-loaded events. Once loading finishes, onMapLoadedListener reports
 * initialization, wires the camera, marker and map click callbacks, and places the starting
 * camera. Paths and annotations are put on the map hidden and become visible through addPath or
 * addAnnotation, which also record them in the paths and annotations sets that onMarkerClick
 * searches. The featureEnabled flag, toggled as feature 2, gates touch handling and tap callbacks,
 * and cameraMovedInternally lets onCameraChange tell moves made here from other camera changes.
 */
package com.briroto.android.briroto.partners.bosch.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bosch.myspin.serversdk.maps.MySpinCameraPosition;
import com.bosch.myspin.serversdk.maps.MySpinCameraUpdateFactory;
import com.bosch.myspin.serversdk.maps.MySpinLatLng;
import com.bosch.myspin.serversdk.maps.MySpinMap;
import com.bosch.myspin.serversdk.maps.MySpinMapOptions;
import com.bosch.myspin.serversdk.maps.MySpinMapView;
import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.bosch.myspin.serversdk.maps.MySpinMarkerOptions;
import com.bosch.myspin.serversdk.maps.MySpinPolylineOptions;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.controls.map.glympsemap.BrirotoMapView;
import com.briroto.android.controls.map.glympsemap.OnProviderInitializedListener;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.map.GMapAnnotation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.GMapProviderListener;
import com.briroto.android.map.GMapRegion;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapts a MySpin map view to the Briroto map provider interface, acting as its own listener for
 * camera, click, marker and map-loaded events. Annotations and paths are created hidden and only
 * shown once added.
 */
public class BrirotoMapViewBosch extends MySpinMapView
        implements BrirotoMapView,
        GMapProvider,
        MySpinMap.OnCameraChangeListener,
        MySpinMap.OnMapClickListener,
        MySpinMap.OnMarkerClickListener,
        MySpinMapView.OnMapLoadedListener
{

    /**
     * Stored by initialize and notified only from onMapLoadedListener, so it has to be set before
     * the map finishes loading to hear about it.
     */
    private OnProviderInitializedListener initListener;
    /**
     * Receives region, tap and selection callbacks; every call site checks it for null, so events
     * arriving before setMapProviderListener are dropped.
     */
    private GMapProviderListener mapProviderListener;

    /**
     * Holds only annotations passed to addAnnotation and not yet removed; onMarkerClick searches
     * this set, so an annotation that was created but never added cannot be selected.
     */
    private Set<MapAnnotation> annotations = new HashSet<MapAnnotation>();
    /**
     * Paths shown through addPath and not yet taken off by removePath; being a set, adding the
     * same path twice keeps one entry.
     */
    private Set<MapPath> paths = new HashSet<MapPath>();

    // State flags
    private boolean featureEnabled = false;
    /**
     * True from a camera move made by this class until the next onCameraChange, which reports that
     * change as not user-made and then clears the flag.
     */
    private boolean cameraMovedInternally;
    private int reservedInt1 = 0;
    private int reservedInt2 = 0;
    private int reservedInt3 = 0;
    private int reservedInt4 = 0;

    public BrirotoMapViewBosch(Context context)
    {
        super(context);
    }

    public BrirotoMapViewBosch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BrirotoMapViewBosch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BrirotoMapViewBosch(Context context, MySpinMapOptions options)
    {
        super(context, options);
    }

    /**
     * Zoom controls start off, and registering the view as its own map-loaded listener is what
     * later triggers onMapLoadedListener; a view built with the plain constructors gets that
     * wiring only if something else registers the listener.
     */
    public static GMapProvider createMapView(Context context)
    {
        MySpinMapOptions options = new MySpinMapOptions().zoomControlsEnabled(false);
        BrirotoMapViewBosch mapView = new BrirotoMapViewBosch(context, options);
        mapView.setOnMapLoadedListener(mapView);
        return mapView;
    }

    @Override
    public void start()
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle args)
    {
        super.onSaveInstanceState();
    }

    @Override
    public void onLowMemory()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public GDrawable getStockDrawable(String name)
    {
        return BrirotoMapCommon.getStockDrawable(getContext(), name);
    }

    @Override
    public GDrawable recolorDrawable(GDrawable icon, String color)
    {
        return BrirotoMapCommon.recolorDrawable(getContext(), icon, color);
    }

    /**
     * Accepts exactly the Briroto types 1 to 4, the same values setMapType translates.
     */
    @Override
    public boolean isMapTypeSupported(int mapType) {
        if (1 == mapType)
        {
            return true;
        }
        else if (2 == mapType)
        {
            return true;
        }
        else if (3 == mapType)
        {
            return true;
        }
        else if (4 == mapType)
        {
            return true;
        }

        return false;
    }

    /**
     * Values outside 1 to 4 are ignored and leave the current map type in place.
     */
    @Override
    public void setMapType(int mapType) {
        // Briroto types 3 and 4 correspond to MySpin types 4 and 3
        if (1 == mapType)
        {
            this.getMap().setMapType(1);
        }
        else if (2 == mapType)
        {
            this.getMap().setMapType(2);
        }
        else if (3 == mapType)
        {
            this.getMap().setMapType(4);
        }
        else if (4 == mapType)
        {
            this.getMap().setMapType(3);
        }
    }

    /**
     * Inverse of setMapType, so MySpin 4 comes back as 3 and MySpin 3 as 4, and any unrecognized
     * MySpin type is reported as 1.
     */
    @Override
    public int getMapType() {
        if (1 == this.getMap().getMapType()) {
            return 1;
        }
        else if (2 == this.getMap().getMapType()) {
            return 2;
        }
        else if (4 == this.getMap().getMapType()) {
            return 3;
        }
        else if (3 == this.getMap().getMapType()) {
            return 4;
        }

        // This should never occur
        return 1;
    }

    @Override
    public int getPreferredLogoPosition() {
        return 3;
    }

    @Override
    public GMapRegion getVisibleMapRegion() {
        int mapWidth = this.getWidth();
        int mapHeight = this.getHeight();

        return null;
    }

    /**
     * Feature 1 is backed by the map's zoom controls setting and feature 2 by the local
     * featureEnabled flag; nothing else is reported as supported.
     */
    @Override
    public boolean isFeatureSupported(int featureId) {
        if (1 == featureId
                || 2 == featureId) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isFeatureEnabled(int featureId) {
        if (1 == featureId) {
            return this.getMap().getUiSettings().isZoomControlsEnabled();
        } else if (2 == featureId) {
            return featureEnabled;
        }
        return false;
    }

    @Override
    public void setFeatureEnabled(int featureId, boolean enabled) {
        if (1 == featureId) {
            this.getMap().getUiSettings().setZoomControlsEnabled(enabled);
        } else if (2 == featureId) {
            // Only the local flag changes here; its effect shows through onInterceptTouchEvent,
            // onMapClick and onMarkerClick, which all read it.
            this.featureEnabled = enabled;
        }
    }

    /**
     * Layer type 1 is the only supported layer and is backed by the MySpin traffic layer.
     */
    @Override
    public boolean isLayerTypeSupported(int layerType) {
        if (1 == layerType) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isLayerTypeEnabled(int layerType) {
        if (1 == layerType) {
            return this.getMap().isTrafficEnabled();
        }

        return false;
    }

    @Override
    public void setLayerTypeEnabled(int layerType, boolean enabled) {
        if (1 == layerType) {
            this.getMap().setTrafficEnabled(enabled);
        }
    }

    @Override
    public void setMapStyle(int index) {

    }

    @Override
    public void setPadding(GPrimitive padding) {

    }

    /**
     * The polyline is put on the map immediately but hidden, so the path can be prepared before
     * addPath makes it visible.
     */
    @Override
    public GMapPath createPath(int pathType) {
        MapPath path = new MapPath(pathType);
        path.setContext(this.getContext());
        MySpinPolylineOptions polylineOptions = new MySpinPolylineOptions()
                .visible(false);

        // Path styles
        if (path.getPathType() == 2) {
            // Path type 2 gets alpha 100 of 255, about 39 percent opaque, and width 10; every
            // other type uses the path's own color at width 18.
            polylineOptions
                    .color(Color.argb(100, 0x63, 0x63, 0x63)) // TRANS DARK_GRAY
                    .width(10.0f);
        } else {
            polylineOptions
                    .color(path.getPathColor())
                    .width(18.0f);
        }

        // Keeping the polyline on the path is what lets addPath show it and removePath take it off
        // the map later.
        path.setPolyline(this.getMap().addPolyline(polylineOptions));

        return path;
    }

    /**
     * Every type gets a hidden main marker at 0,0, and types 2 and 3 also get a hidden bubble
     * marker; nothing shows until addAnnotation, and the type number picks the annotation
     * subclass, with unknown types falling back to the base class.
     */
    @Override
    public GMapAnnotation createAnnotation(int type) {
        MapAnnotation annotation = null;

        // Create new annotation depending on the type
        switch (type) {
            case 2:
                annotation = new MapAnnotationUser();
                ((MapAnnotationUser) annotation).setBubbleMarker(
                        this.getMap().addMarker(new MySpinMarkerOptions()
                                .visible(false)
                                .position(new MySpinLatLng(0, 0))));
                break;

            case 3:
                // The bubble marker is attached before setMarker further down because
                // MapAnnotationDestination.setMarker runs updateBubble, which touches the bubble
                // marker even when it only hides it.
                annotation = new MapAnnotationDestination();
                ((MapAnnotationDestination) annotation).setBubbleMarker(
                        this.getMap().addMarker(new MySpinMarkerOptions()
                                .visible(false)
                                .position(new MySpinLatLng(0, 0))));

                break;
            case 1:
                annotation = new MapAnnotationImage();
                break;

            default:
                annotation = new MapAnnotation();
                break;
        }


        annotation.setContext(this.getContext());
        annotation.setMarker(
                this.getMap().addMarker(new MySpinMarkerOptions()
                        .visible(false)
                        .position(new MySpinLatLng(0, 0))));

        return annotation;
    }

    /**
     * The cast means only paths made by createPath on this view are accepted; showing the polyline
     * is what makes the path appear.
     */
    @Override
    public void addPath(GMapPath path) {
        MapPath mapPath = (MapPath) path;
        mapPath.getPolyline().setVisible(true);
        paths.add(mapPath);
    }

    /**
     * The cast limits this to annotations from createAnnotation; showing the main marker makes the
     * annotation appear and the set entry makes it selectable, while any bubble marker stays under
     * the annotation's own control.
     */
    @Override
    public void addAnnotation(GMapAnnotation annotation) {
        MapAnnotation mapAnnotation = (MapAnnotation) annotation;
        mapAnnotation.getMarker().setVisible(true);
        annotations.add(mapAnnotation);
    }

    /**
     * Calls remove on the polyline rather than hiding it, then drops the path from the set.
     */
    @Override
    public void removePath(GMapPath path) {
        MapPath mapPath = (MapPath) path;
        mapPath.getPolyline().remove();
        paths.remove(mapPath);
    }

    /**
     * Marker cleanup is delegated to the annotation's remove, which is empty in the base class and
     * overridden by the image and destination subclasses.
     */
    @Override
    public void removeAnnotation(GMapAnnotation annotation) {
        MapAnnotation mapAnnotation = (MapAnnotation) annotation;
        mapAnnotation.remove();
        annotations.remove(mapAnnotation);
    }

    /**
     * The Google LatLngBounds is used only to find the midpoint of the two corners, then the
     * camera is centered there at a fixed zoom of 16, so the region's size never changes the zoom.
     * Example: corners (10, 20) and (12, 24) center the camera at (11, 22).
     */
    @Override
    public void setCameraBounds(GMapRegion region) {
        // Set before moving so the resulting onCameraChange is reported as not user-made.
        this.cameraMovedInternally = true;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(new LatLng(
                region.getBottomLeft().getLatitude(),
                region.getBottomLeft().getLongitude()));

        boundsBuilder.include(new LatLng(
                region.getTopRight().getLatitude(),
                region.getTopRight().getLongitude()));

        LatLngBounds bounds = boundsBuilder.build();
        LatLng center = bounds.getCenter();
        this.getMap().moveCamera(MySpinCameraUpdateFactory.newLatLng(new MySpinLatLng(center.latitude, center.longitude)));
        this.getMap().moveCamera(MySpinCameraUpdateFactory.zoomTo(16.0f));
    }

    @Override
    public void setCameraCenter(GLatLng location) {
        this.cameraMovedInternally = true;
        // An IllegalStateException from moveCamera is swallowed, leaving the camera where it was
        // while cameraMovedInternally stays set until the next camera change.
        try {
            this.getMap().moveCamera(MySpinCameraUpdateFactory.newLatLng(new MySpinLatLng(location.getLatitude(), location.getLongitude())));
        }
        catch (IllegalStateException ex) {
            // Ignored
        }
    }

    @Override
    public void setCameraCenter(GLatLng location, double offsetX, double offsetY) {
        this.cameraMovedInternally = true;

        // The offsets are not applied
        this.setCameraCenter(location);
    }

    @Override
    public void setMapProviderListener(GMapProviderListener listener) {
        mapProviderListener = listener;
    }

    /**
     * Only stores the listener; the callback comes later from onMapLoadedListener, not from this
     * call.
     */
    @Override
    public void initialize(OnProviderInitializedListener listener) {
        this.initListener = listener;
    }

    @Override
    public void zoomIn() {
        this.getMap().moveCamera(MySpinCameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        this.getMap().moveCamera(MySpinCameraUpdateFactory.zoomOut());
    }

    /**
     * Returning true sends the touch stream to this view instead of its child views, so the map's
     * children stop receiving touches while featureEnabled is false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the map is locked, we intercept any events using the full map size
        if (!this.featureEnabled) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Each camera change is reported with true only when no internal move is pending, and clearing
     * the flag afterwards means one internal move suppresses one report.
     */
    @Override
    public void onCameraChange(MySpinCameraPosition mySpinCameraPosition) {
        if (this.mapProviderListener != null) {
            this.mapProviderListener.mapRegionWasChanged(!cameraMovedInternally);
        }
        cameraMovedInternally = false;
    }

    /**
     * Taps are reported only while featureEnabled is true, as a place built from the tapped
     * coordinates with an empty name.
     */
    @Override
    public void onMapClick(MySpinLatLng mySpinLatLng) {
        if (this.mapProviderListener != null && this.featureEnabled) {
            // Callback to listener
            this.mapProviderListener.locationWasTapped(
                    BrirotoFactory.createPlace(mySpinLatLng.getLatitude(), mySpinLatLng.getLongitude(), ""));
        }
    }

    /**
     * Returns true in every case, including no match or disabled taps. The search covers only
     * added annotations, skips invalid ones and stops at the first match.
     */
    @Override
    public boolean onMarkerClick(MySpinMarker mySpinMarker) {
        if (this.mapProviderListener != null && this.featureEnabled) {
            // Callback to listener
            for (MapAnnotation annotation : annotations) {
                if (annotation.isValid() && annotation.isMarkerOwner(mySpinMarker)) {
                    this.mapProviderListener.annotationWasSelected(annotation);
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Reports success first, then wires the click and camera listeners, then moves the camera;
     * these initial moves do not set cameraMovedInternally.
     */
    @Override
    public void onMapLoadedListener()
    {
        if (this.initListener != null)
        {
            this.initListener.onProviderInitialized(true);
        }

        this.getMap().setOnCameraChangeListener(this);
        this.getMap().setOnMarkerClickListener(this);
        this.getMap().setOnMapClickListener(this);

        // Start centered over the US
        this.getMap().moveCamera(MySpinCameraUpdateFactory.newLatLng(new MySpinLatLng(36.5, -95)));
        this.getMap().moveCamera(MySpinCameraUpdateFactory.zoomTo(3.0f));
    }
}
