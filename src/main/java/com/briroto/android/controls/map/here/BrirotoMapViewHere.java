/*
 * Wraps the HERE MapView so the Briroto map layer can drive it through BrirotoMapView and
 * GMapProvider. initialize() starts the HERE map engine and reports the result later, and after
 * that start() creates the Map and registers this view for transform and gesture callbacks.
 * Annotations and paths are cast to this package's MapAnnotation and MapPath, attached to the map,
 * and kept in sets so that a selected marker can be traced back to its annotation. Padding from
 * setPadding shifts the transform center, the visible region and the camera fitting box, while
 * gesture flags decide whether a finished transform counts as user-driven.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;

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
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapRegion;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.MapView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapts the HERE MapView to the Briroto map interfaces and turns HERE gestures and transforms
 * into GMapProviderListener events. Call start() before any method that uses getMap() or the map
 * field.
 */
public class BrirotoMapViewHere extends MapView
                                implements BrirotoMapView,
                                           GMapProvider,
                                           Map.OnTransformListener,
                                           MapGesture.OnGestureListener
{
    /**
     * Keeps the constructor context because initialize() and createPath() use it whether or not a
     * map exists yet.
     */
    public BrirotoMapViewHere(Context context) {
        super(context);
        appContext = context;
    }

    public BrirotoMapViewHere(Context context, AttributeSet attributes) {
        super(context, attributes);
        appContext = context;
    }

    public int getPreferredLogoPosition() {
        return 1;
    }

    public void setMapStyle(int style) {
        // ignore
    }

    public boolean isFeatureSupported(int feature) {
        return false;
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    public void setFeatureEnabled(int feature, boolean enabled) {
        // ignore
    }

    /**
     * Returns the padded viewport inset by a further 120 pixels on each side, used as the fit size
     * for camera zooms; for a 1080x1920 view with no padding it gives x 120, y 120, width 840 and
     * height 1680.
     */
    private ViewRect getPaddedViewRect() {
        int x = mPaddingLeft + 120;
        int y = mPaddingTop + 120;
        int w = getWidth() - 120 - mPaddingRight - x;
        int h = getHeight() - 120 - mPaddingBottom - y;
        return new ViewRect(x, y, w, h);
    }

    ////////////////////////////////////////
    // BrirotoMapView
    ////////////////////////////////////////

    public void initialize(OnProviderInitializedListener listener) {
        // Stored in a field because the engine reports completion later, through the anonymous
        // callback.
        initListener = listener;

        // Initialize the Here SDK.
        try
        {
            MapEngine engine = MapEngine.getInstance();
            if (engine != null) {
                // Initialization completes asynchronously; the listener gets true only for
                // Error.NONE and false for any other error, and if getInstance() returns null no
                // callback is made at all.
                engine.init(appContext, new OnEngineInitListener() {
                    @Override
                    public void onEngineInitializationCompleted(final Error error) {
                        if (error == OnEngineInitListener.Error.NONE) {
                            // Map engine initialization completed successfully
                            if (initListener != null) {
                                initListener.onProviderInitialized(true);
                            }
                        }
                        else {
                            // Map engine initialization failure
                            if (initListener != null) {
                                initListener.onProviderInitialized(false);
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            // A synchronous exception from getInstance() or init() is reported the same way as a
            // failed initialization.
            if (initListener != null) {
                initListener.onProviderInitialized(false);
            }
        }
    }

    /**
     * Must run after the engine has initialized; it assigns the map field that zoomIn, zoomOut,
     * tap handling and new paths rely on, and transform and gesture callbacks can only arrive
     * after these registrations.
     */
    public void start()
    {
        // Add the map to the display
        setMap(map = new Map());

        map.addTransformListener(this);
        getMapGesture().addOnGestureListener(this);
    }

    /**
     * Forwards the pause to the shared HERE engine, and any exception, a null engine included, is
     * swallowed so lifecycle calls never throw.
     */
    public void onPause()
    {
        try
        {
            MapEngine engine = MapEngine.getInstance();
            engine.onPause();
        }
        catch (Exception ex) {} // ignore
    }

    /**
     * Mirrors onPause for resume and also swallows any exception.
     */
    public void onResume()
    {
        try
        {
            MapEngine engine = MapEngine.getInstance();
            engine.onResume();
        }
        catch (Exception ex) {} // ignore
    }

    public void onDestroy() {}

    public void onLowMemory() {}

    public void onSaveInstanceState(Bundle outState) {}

    ////////////////////////////////////////
    // GMapProvider
    ////////////////////////////////////////

    public void setMapProviderListener(GMapProviderListener listener)
    {
        mapListener = listener;
    }

    /**
     * Type 2 yields a user annotation and type 3 a destination annotation; any other type uses the
     * no-argument MapAnnotation constructor, which sets type 0 and creates no marker.
     */
    public GMapAnnotation createAnnotation(int type)
    {
        MapAnnotation annotation;

        switch (type)
        {
            case 2:
                annotation = new MapAnnotationUser();
                break;
            case 3:
                annotation = new MapAnnotationDestination();
                break;
            default:
                annotation = new MapAnnotation();
                break;
        }

        annotation.setContext(getContext());
        return annotation;
    }

    /**
     * The path receives whatever the map field holds now, which is null before start(); addPath()
     * passes the map again.
     */
    public GMapPath createPath(int type)
    {
        MapPath path = new MapPath(type);
        path.setContext(appContext);
        path.setMap(map);
        return path;
    }

    public void addPath(GMapPath path)
    {
        MapPath mapPath = (MapPath)path;
        mapPath.setMap(map);

        // A path whose polyline is still null is neither drawn nor tracked.
        if (mapPath.getPolyline() != null)
        {
            getMap().addMapObject(mapPath.getPolyline());
            paths.add(mapPath);
        }
    }

    /**
     * The cast requires an annotation from createAnnotation(); the set keeps it for the marker
     * lookup in onMapObjectsSelected().
     */
    public void addAnnotation(GMapAnnotation annotation)
    {
        MapAnnotation gmapAnnotation = (MapAnnotation) annotation;
        gmapAnnotation.addToMap(getMap());
        annotations.add(gmapAnnotation);
    }

    public void removeAnnotation(GMapAnnotation annotation)
    {
        MapAnnotation gmapAnnotation = (MapAnnotation) annotation;
        gmapAnnotation.removeFromMap(getMap());
        annotations.remove(gmapAnnotation);
    }

    public void removePath(GMapPath path)
    {
        MapPath mapPath = (MapPath) path;
        MapPolyline mapPolyline = mapPath.getPolyline();
        if (mapPolyline != null) {
            getMap().removeMapObject(mapPolyline);
        }
        // The path leaves the tracking set even when it had no polyline on the map.
        paths.remove(mapPath);
    }

    public boolean isLayerTypeSupported (int feature) {
        return false;
    }

    public boolean isLayerTypeEnabled (int feature) {
        // Only layer type 1 keeps any state, and every other type reports disabled.
        if (1 == feature) {
            return (layerEnabled);
        }
        return (false);
    }

    public void setLayerTypeEnabled (int layer_type, boolean enabled) {
        if (1 == layer_type) {
            layerEnabled = false;
        }
    }

    public void setMapType(int mapType)
    {
        String scheme = null;
        if (1 == mapType) {
            scheme = "normal.day";
        }
        else if (2 == mapType) {
            scheme = "satellite.day";
        }
        else if (3 == mapType) {
            scheme = "hybrid.day";
        }
        getMap().setMapScheme(scheme);
    }

    public int getMapType()
    {
        int mapType = 1;
        String mapScheme = getMap().getMapScheme();
        // Matching is by prefix, so any "normal.", "satellite." or "hybrid." scheme maps to 1, 2
        // or 3, and a null or unrecognised scheme falls back to 1.
        if ((mapScheme == null) || mapScheme.equals("normal.day") || mapScheme.startsWith("normal.")) {
            mapType = 1;
        }
        else if (mapScheme.equals("satellite.day") || mapScheme.startsWith("satellite.")) {
            mapType = 2;
        }
        else if (mapScheme.equals("hybrid.day") || mapScheme.startsWith("hybrid.")) {
            mapType = 3;
        }
        return mapType;
    }

    public boolean isMapTypeSupported(int mapType)
    {
        if (1 == mapType) return (true);
        if (2 == mapType) return (true);
        if (3 == mapType) return (true);
        return (false);
    }

    public GDrawable recolorDrawable(GDrawable orig_drawable, String color) {
        return BrirotoMapCommon.recolorDrawable (getContext(), orig_drawable, color);
    }

    public GDrawable getStockDrawable(String id) {
        return BrirotoMapCommon.getStockDrawable(getContext(), id);
    }

    public GMapRegion getVisibleMapRegion() {
        // Converts the padded corners to coordinates, bottom-left at pixel (left padding, height
        // minus bottom padding) and top-right at (width minus right padding, top padding), so the
        // region leaves out the padded margins.
        GeoCoordinate bottomLeft = getMap().pixelToGeo(new PointF(mPaddingLeft, getHeight() - mPaddingBottom));
        GeoCoordinate topRight = getMap().pixelToGeo(new PointF(getWidth() - mPaddingRight, mPaddingTop));
        return new MapRegion(bottomLeft.getLatitude(), bottomLeft.getLongitude(), topRight.getLatitude(), topRight.getLongitude());
    }

    public void setPadding(GPrimitive padding) {
        // Only keys present in the primitive overwrite their side, and absent keys keep the
        // earlier padding.
        if (padding.hasKey(MapConstants.PADDING_TOP_KEY()))    mPaddingTop = (int) padding.getLong(MapConstants.PADDING_TOP_KEY());
        if (padding.hasKey(MapConstants.PADDING_RIGHT_KEY()))  mPaddingRight = (int) padding.getLong(MapConstants.PADDING_RIGHT_KEY());
        if (padding.hasKey(MapConstants.PADDING_BOTTOM_KEY())) mPaddingBottom = (int) padding.getLong(MapConstants.PADDING_BOTTOM_KEY());
        if (padding.hasKey(MapConstants.PADDING_LEFT_KEY()))   mPaddingLeft = (int) padding.getLong(MapConstants.PADDING_LEFT_KEY());

        int mapWidth    = getWidth();
        int mapHeight   = getHeight();
        int viewWidth   = mapWidth  - mPaddingLeft - mPaddingRight;
        int viewHeight  = mapHeight - mPaddingTop  - mPaddingBottom;
        // Center of the padded area with integer halves: a 1000x800 view with top padding 100 and
        // no other padding gives viewWidth 1000, viewHeight 700 and center (500, 450).
        PointF center = new PointF(viewWidth / 2 + mPaddingLeft, viewHeight / 2 + mPaddingTop);
        getMap().setTransformCenter(center); // this way the center of our padded view always has map center
    }

    public void zoomIn()
    {
        // Uses the map field directly, so start() must have run; each call moves one whole zoom
        // level.
        map.setZoomLevel(map.getZoomLevel() + 1.0);
    }

    public void zoomOut()
    {
        map.setZoomLevel(map.getZoomLevel() - 1.0);
    }

    public void setCameraBounds(GMapRegion region) {
        Map map = getMap();

        // NOTE: The points passed to GeoBoundingBox are the TOP_LEFT and the BOTTOM_RIGHT coordinates.
        GeoBoundingBox boundingBox = new GeoBoundingBox(
                new GeoCoordinate(region.getTopRight().getLatitude(), region.getBottomLeft().getLongitude()),
                new GeoCoordinate(region.getBottomLeft().getLatitude(), region.getTopRight().getLongitude()));

        // The box corners mix the region's points, top-left taking the top-right latitude with the
        // bottom-left longitude and bottom-right the reverse; while the map width or height is
        // zero nothing happens and the camera stays as it was.
        if ((map != null) && (map.getWidth() > 0) && (map.getHeight() > 0))
        {
            ViewRect viewRect = getPaddedViewRect();
            // The box is fitted into the size from getPaddedViewRect(), without animation.
            map.zoomTo(boundingBox, viewRect.getWidth(), viewRect.getHeight(), Map.Animation.NONE, -1);
        }
    }

    public void setCameraCenter(GLatLng center) {
        Map map = getMap();
        if (map != null) {
            map.setCenter(new GeoCoordinate(center.getLatitude(), center.getLongitude()), Map.Animation.NONE);
        }
    }

    public void setCameraCenter(GLatLng center, double latSpan, double lngSpan)
    {
        // The box reaches one span on each side of the center, so its full extent is twice each
        // span; for center (10, 20), latSpan 1 and lngSpan 2 the corners are (11, 18) as top-left
        // and (9, 22) as bottom-right.
        double left = center.getLatitude() - latSpan;
        double right = center.getLatitude() + latSpan;
        double top = center.getLongitude() - lngSpan;
        double bottom = center.getLongitude() + lngSpan;

        Map map = getMap();

        // NOTE: The points passed to GeoBoundingBox are the TOP_LEFT and the BOTTOM_RIGHT coordinates.
        if ((map != null) && (map.getWidth() > 0) && (map.getHeight() > 0))
        {
            ViewRect viewRect = getPaddedViewRect();
            map.zoomTo(new GeoBoundingBox(new GeoCoordinate(right, top), new GeoCoordinate(left, bottom)),
                       viewRect.getWidth(), viewRect.getHeight(), Map.Animation.NONE, -1);
        }
    }

    ////////////////////////////////////////
    // Map.OnTransformListener implementation
    ////////////////////////////////////////

    @Override
    public void onMapTransformStart()
    {
    }

    @Override
    public void onMapTransformEnd(MapState state)
    {
        // The value passed is true only when a pan or multi-finger gesture started after the
        // previous transform end; mapSettled is then set back, so later camera calls without a
        // gesture report false.
        if (mapListener != null)
        {
            mapListener.mapRegionWasChanged(!mapSettled);
        }
        mapSettled = true;
    }

    ////////////////////////////////////////
    // MapGesture.OnGestureListener implementation
    ////////////////////////////////////////

    public void onPanStart()
    {
        // Clearing the flag makes the next transform end count as gesture-driven.
        mapSettled = false;

        // The manipulating flag makes userMapMovement fire once per gesture, not on every start
        // callback, until onPanEnd or onMultiFingerManipulationEnd clears it.
        if (!manipulating)
        {
            manipulating = true;

            if (mapListener != null)
            {
                mapListener.userMapMovement();
            }
        }
    }

    public void onPanEnd()
    {
        manipulating = false;
    }

    public void onMultiFingerManipulationStart()
    {
        mapSettled = false;

        // Shares the flag with panning, so a multi-finger start during a pan raises no second
        // userMapMovement event.
        if (!manipulating)
        {
            manipulating = true;

            if (mapListener != null)
            {
                mapListener.userMapMovement();
            }
        }
    }

    public void onMultiFingerManipulationEnd()
    {
        manipulating = false;
    }

    @Override
    public boolean onRotateEvent(float angle)
    {
        return false;
    }

    @Override
    public void onRotateLocked()
    {
    }

    @Override
    public void onPinchLocked() {}

    @Override
    public boolean onPinchZoomEvent(float scaleFactor, PointF point)
    {
        return false;
    }

    @Override
    public boolean onTapEvent(PointF point)
    {
        // Converts the tap pixel through the map field and reports it as a place with an empty
        // name; the method returns true whether or not a listener is set.
        GeoCoordinate geoCoordinate = this.map.pixelToGeo(point);
        if (mapListener != null)
        {
            mapListener.locationWasTapped(BrirotoFactory.createPlace(geoCoordinate.getLatitude(), geoCoordinate.getLongitude(), ""));
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(PointF point)
    {
        return false;
    }

    @Override
    public boolean onTwoFingerTapEvent(PointF point)
    {
        return false;
    }

    @Override
    public boolean onTiltEvent(float angle)
    {
        return false;
    }

    @Override
    public boolean onLongPressEvent(PointF point)
    {
        // Same conversion as a tap, reported as a long press instead.
        GeoCoordinate geoCoordinate = this.map.pixelToGeo(point);
        if (mapListener != null)
        {
            mapListener.locationWasLongPressed(BrirotoFactory.createPlace(geoCoordinate.getLatitude(), geoCoordinate.getLongitude(), ""));
        }
        return true;
    }

    @Override
    public void onLongPressRelease()
    {

    }

    @Override
    public boolean onMapObjectsSelected(List<ViewObject> objects)
    {
        if (mapListener != null)
        {
            for (ViewObject viewObj : objects)
            {
                Class<?> viewObjClass = viewObj.getClass();

                // The class is compared exactly, so only plain MapMarker objects match; each one
                // is checked against every tracked annotation, and every valid owner is reported.
                if (viewObjClass == MapMarker.class)
                {
                    for (MapAnnotation annotation : annotations)
                    {
                        if (annotation.isValid() && annotation.isMarkerOwner((MapMarker) viewObj))
                        {
                            mapListener.annotationWasSelected(annotation);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Receives region, movement, tap and selection events; null until setMapProviderListener is
     * called, and each event path checks it.
     */
    private GMapProviderListener mapListener;
    private OnProviderInitializedListener initListener;
    private Set<MapAnnotation> annotations = new HashSet<MapAnnotation>();
    private Set<MapPath> paths = new HashSet<MapPath>();
    /**
     * True while no gesture has started since the last transform end; it starts true, so
     * transforms before any gesture report false.
     */
    private boolean mapSettled = true;
    /**
     * Set on the first pan or multi-finger start and cleared by either end callback.
     */
    private boolean manipulating = false;
    private boolean layerEnabled = false;
    /**
     * Pixel padding from setPadding, used by the visible region, the transform center and the
     * camera fitting.
     */
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;
    private int mPaddingLeft = 0;
    /**
     * Set by start() and null before it.
     */
    private Map map;
    private Context appContext;
}
