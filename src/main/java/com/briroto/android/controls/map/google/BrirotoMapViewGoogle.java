package com.briroto.android.controls.map.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * View wrapper around a GoogleMap.<br>
 */
public class BrirotoMapViewGoogle extends MapView implements BrirotoMapView, GMapProvider,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener {

    private OnProviderInitializedListener initListener;
    private GMapProviderListener providerListener;
    private DisplayMetrics displayMetrics;
    /**
     * Stays null until onMapReady fires, so any method that dereferences getMap() before then
     * throws.
     */
    private GoogleMap map;

    private Set<MapAnnotation> annotations = new HashSet<>();
    private Set<MapPath> paths = new HashSet<>();

    /**
     * A flag to indicate if the next camera change was made programmatically.<br>
     */
    private boolean programmaticMove = true;

    /**
     * A flag to indicate if a user drag gesture is in progress.<br>
     */
    private boolean userGestureActive = false;

    /**
     * A flag indicating if the map gestures are enabled.<br>
     */
    private boolean gesturesEnabled = true;

    /**
     * The padding size for the top of the map viewing area.<br>
     */
    private int paddingTop = 0;
    /**
     * The padding size for the right of the map viewing area.<br>
     */
    private int paddingRight = 0;
    /**
     * The padding size for the bottom of the map viewing area.<br>
     */
    private int paddingBottom = 0;
    /**
     * The padding size for the left of the map viewing area.<br>
     */
    private int paddingLeft = 0;
    /**
     * The padding size outside map viewing area for camera bounds.<br>
     */
    private int boundsPadding = 0;

    public BrirotoMapViewGoogle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void initialize(OnProviderInitializedListener initListener) {
        this.initListener = initListener;
        // A null Bundle means there is no saved map state to restore.
        super.onCreate(null);

        // This GoogleMap reference is updated asynchronously via the OnMapReadyCallback
        if (getMap() != null) {
            if (initListener != null) {
                initListener.onProviderInitialized(true);
            }

            // Initial camera position at zoom level 3.0.
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.50, -95.00), 3.0f));
        }
    }

    private GoogleMap getMap() {
        // Each call made while the map is still null queues another getMapAsync request. Each of
        // those callbacks notifies initListener, so the listener can be told more than once.
        if (map == null) {
            // Request the map asynchronously; it is stored once ready.
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    if (initListener != null) {
                        initListener.onProviderInitialized(true);
                    }
                }
            });
        }
        return map;
    }

    @Override
    public GMapAnnotation createAnnotation(int type) {
        GMapAnnotation annotation;

        switch (type) {
            case 1: {
                // Just a plain undecorated image
                annotation = new MapAnnotationImage();

                break;
            }

            case 2: {
                // A user image icon with a speech bubble
                MapAnnotationUser user = new MapAnnotationUser();
                // The extra markers start hidden at 0,0. Only the main marker is shown by
                // addAnnotation, so showing these is left to the annotation subclass.
                user.setBubbleMarker(getMap().addMarker(new MarkerOptions().visible(false).position(new LatLng(0, 0))));
                user.setAvatarMarker(getMap().addMarker(new MarkerOptions().visible(false).position(new LatLng(0, 0))));
                annotation = user;

                break;
            }

            case 3: {
                MapAnnotationDestination destination = new MapAnnotationDestination();
                destination.setBubbleMarker(getMap().addMarker(new MarkerOptions().visible(false).position(new LatLng(0, 0))));
                annotation = destination;

                break;
            }

            default: {
                annotation = new MapAnnotation();

                break;
            }
        }

        // Set context and marker and cast marker-provider back to raw annotation
        MapAnnotation marker = (MapAnnotation) annotation;
        marker.setContext(getContext());
        marker.setMarker(getMap().addMarker(new MarkerOptions().visible(false).position(new LatLng(0, 0))));

        return annotation;
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation) {
        // Only annotations made by createAnnotation can be passed here; other GMapAnnotation types
        // throw ClassCastException.
        MapAnnotation mapMarker = (MapAnnotation) annotation;

        // Show and track map annotation
        mapMarker.getMarker().setVisible(true);

        // Tracking is required for onMarkerClick to find this annotation. Adding the same
        // annotation twice has no effect in the set.
        annotations.add(mapMarker);
    }

    @Override
    public void removeAnnotation(GMapAnnotation annotation) {
        MapAnnotation mapMarker = (MapAnnotation) annotation;

        // Remove and stop tracking map annotation
        mapMarker.remove();

        annotations.remove(mapMarker);
    }

    @Override
    public GMapPath createPath(int type) {
        MapPath path = new MapPath(type);
        path.setContext(getContext());

        PolylineOptions options = new PolylineOptions().visible(false);

        // Type 2 paths are drawn as a thin gray dotted line
        if (path.getPathType() == 2) {
            options.color(Color.argb(100, 99, 99, 99)).width(10);
            List<PatternItem> pattern = new ArrayList<>();
            pattern.add(new Dot());
            options.pattern(pattern);
        } else {
            // Non-type-2 paths take their color from the MapPath at creation time, with width 18.
            options.color(path.getPathColor()).width(18);
        }

        path.setPolyline(getMap().addPolyline(options));

        return path;
    }

    @Override
    public void addPath(GMapPath path) {
        MapPath mapPath = (MapPath) path;

        // Show and track map path
        mapPath.getPolyline().setVisible(true);

        paths.add(mapPath);
    }

    @Override
    public void removePath(GMapPath path) {
        MapPath mapPath = (MapPath) path;

        // Remove and stop tracking map path
        mapPath.getPolyline().remove();

        paths.remove(mapPath);
    }

    public float dipToPixels(float dipValue) {
        // Converts dp to pixels for this display. For example, with a density of 2.0, 10 dp
        // becomes 20 px.
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics);
    }

    /**
     * Function call to set the correct map type to the map.<br/>
     *
     * @param type ID of map type to be set.
     */
    @Override
    public void setMapType(int type) {
        if (1 == type) {
            getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if (2 == type) {
            getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if (3 == type) {
            getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if (4 == type) {
            getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Function to get the correct map type of the map.<br/>
     *
     * @return the map's current map type.
     */
    @Override
    public int getMapType() {
        if (GoogleMap.MAP_TYPE_NORMAL == getMap().getMapType()) {
            return 1;
        }
        else if (GoogleMap.MAP_TYPE_SATELLITE == getMap().getMapType()) {
            return 2;
        }
        else if (GoogleMap.MAP_TYPE_HYBRID == getMap().getMapType()) {
            return 3;
        }
        else if (GoogleMap.MAP_TYPE_TERRAIN == getMap().getMapType()) {
            return 4;
        }

        // Any Google map type not listed, such as MAP_TYPE_NONE, is reported as 1.
        return 1;
    }

    @Override
    public void setMapStyle(int style) {
        int mapStyleRawId;

        switch (style) {
            case 1:
                mapStyleRawId = R.raw.night_style;
                break;
            case 0:
            default:
                mapStyleRawId = R.raw.standard_style;
        }

        // Uses the field directly rather than getMap(), so calling this before the map is ready
        // throws NullPointerException.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), mapStyleRawId));
    }

    /**
     * Function to get to check if the given layer is supported by provider.<br/>
     *
     * @param type ID of layer
     * @return true if provider supports layer.
     */
    @Override
    public boolean isLayerTypeSupported(int type) {
        return (1 == type);
    }

    /**
     * Function to get to check if the given layer is enabled in the map provider.<br/>
     *
     * @param type ID of layer
     * @return true if layer is enabled.
     */
    @Override
    public boolean isLayerTypeEnabled(int type) {
        if (1 == type) {
            return getMap().isTrafficEnabled();
        }

        return false;
    }

    /**
     * Function to set if the given layer is enabled in the map provider.<br/>
     *
     * @param type   ID of layer to enable/disable.
     * @param enable True to enable layer, false to disable layer.
     */
    @Override
    public void setLayerTypeEnabled(int type, boolean enable) {
        if (1 == type) {
            getMap().setTrafficEnabled(enable);
        }
    }

    /**
     * Function to get to check if the given map type is supported by provider.<br/>
     *
     * @param type ID of map type
     * @return true if provider supports map type.
     */
    @Override
    public boolean isMapTypeSupported(int type) {
        if (1 == type) {
            return true;
        }
        else if (2 == type) {
            return true;
        }
        else if (3 == type) {
            return true;
        }
        else if (4 == type) {
            return true;
        }

        return false;
    }

    /**
     * Function that sets the position of the map.<br/>
     *
     * @param position Geographical location the map should be displaying.
     */
    @Override
    public void setCameraCenter(GLatLng position) {
        programmaticMove = true;

        try {
            // moveCamera can throw IllegalStateException before the map has been laid out; such a
            // move is dropped silently.
            getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(position.getLatitude(), position.getLongitude())));
        }
        catch ( IllegalStateException e) {}
    }

    /**
     * Function that sets the region that the camera should display.<br>
     *
     * @param position   Geographical location the map should center on.
     * @param spanLat    Latitude distance to span around the position location.
     * @param spanLng Longitude distance to span around the position location.
     */
    @Override
    public void setCameraCenter(GLatLng position, double spanLat, double spanLng) {
        programmaticMove = true;

        // Builds a box the size of the span around the position. For example, latitude 40 with
        // spanLat 10 gives top 45 and bottom 35.
        double top = position.getLatitude() + spanLat/2;
        double bottom = position.getLatitude() - spanLat/2;
        double right = position.getLongitude() + spanLng/2;
        double left = position.getLongitude() - spanLng/2;

        // Adds 20% of the span on each side. With a 10° span that is 2°, so the box becomes 33 to
        // 47.
        double verticalScaleFactor = (top - bottom) * 0.20;
        double horizontalScaleFactor = (right - left) * 0.20;

        LatLng ne = new LatLng(top + verticalScaleFactor, right + horizontalScaleFactor);
        LatLng sw = new LatLng(bottom - verticalScaleFactor, left - horizontalScaleFactor);
        LatLngBounds bounds = new LatLngBounds(sw, ne);

        try {
            // No pixel padding here, unlike setCameraBounds, which uses boundsPadding.
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
        catch ( IllegalStateException e) {}
    }

    /**
     * Function that moves the camera to show the given region with an extra 20% margin.<br/>
     *
     * @param bounds Geographical region to display.
     */
    @Override
    public void setCameraBounds(GMapRegion bounds) {
        programmaticMove = true;

        double bottom = bounds.getBottomLeft().getLatitude();
        double top = bounds.getTopRight().getLatitude();
        double left = bounds.getBottomLeft().getLongitude();
        double right = bounds.getTopRight().getLongitude();

        // Adds a 20% margin on each side. For example, a box from latitude 30 to 40 becomes 28 to
        // 42.
        double verticalScaleFactor = (top - bottom) * 0.20;
        double horizontalScaleFactor = (right - left) * 0.20;

        LatLng ne = new LatLng(top + verticalScaleFactor, right + horizontalScaleFactor);
        LatLng sw = new LatLng(bottom - verticalScaleFactor, left - horizontalScaleFactor);
        LatLngBounds llb = new LatLngBounds(sw, ne);

        try {
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(llb, boundsPadding));
        }
        catch ( Exception e) {}
    }

    @Override
    public GMapRegion getVisibleMapRegion() {
        // Picks pixel corners inside the padded area.
        Point minXY = new Point(paddingLeft, getHeight() - paddingBottom);
        Point maxXY = new Point(getWidth() - paddingRight, paddingTop);

        LatLng south = getMap().getProjection().fromScreenLocation(minXY);
        LatLng north = getMap().getProjection().fromScreenLocation(maxXY);

        // The region is built as south latitude, west longitude, north latitude, east longitude.
        return new MapRegion(south.latitude, south.longitude, north.latitude, north.longitude);
    }

    /**
     * Function to get to check if the given feature is supported by provider.<br/>
     *
     * @param feature ID of feature
     * @return true if provider supports feature.
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        return (1 == feature
                || 2 == feature);
    }

    /**
     * Function to get to check if the given feature is enabled/displayed in the map provider.<br/>
     *
     * @param feature ID of feature
     * @return true if feature is enabled/displayed.
     */
    @Override
    public boolean isFeatureEnabled(int feature) {
        switch(feature) {
            case 1:
                return getMap().getUiSettings().isZoomControlsEnabled();
            case 2:
                return gesturesEnabled;
            default:
                return false;
        }
    }

    /**
     * Function to set if the given feature is enabled/displayed in the map provider.<br/>
     *
     * @param feature ID of feature to enable/disable.
     * @param enable  True to enable feature, false to disable feature.
     */
    @Override
    public void setFeatureEnabled(int feature, boolean enable) {
        switch(feature) {
            case 1:
                getMap().getUiSettings().setZoomControlsEnabled(enable);
                break;
            case 2:
                gesturesEnabled = enable;
                getMap().getUiSettings().setAllGesturesEnabled(gesturesEnabled);
                break;
            default:
                break;
        }
    }

    /**
     * Function that zooms in the map.<br>
     */
    @Override
    public void zoomIn() {
        getMap().moveCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * Function that zooms out the map.<br>
     */
    @Override
    public void zoomOut() {
        getMap().moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Function that notifies the listener whether the camera moved due to user action or programmatically.<br/>
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (providerListener != null) {
            // Reports a user move only when the change was not marked as programmatic; the flag is
            // cleared after each change.
            providerListener.mapRegionWasChanged(!programmaticMove);
        }

        programmaticMove = false;
    }

    /**
     * Function that detects when the user has performed a map gesture.<br/>
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gesturesEnabled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Only the first MOVE of a gesture calls userMapMovement. The flag resets on
                // ACTION_UP, not on ACTION_CANCEL.
                if (providerListener != null && !userGestureActive) {
                    providerListener.userMapMovement();
                }
                userGestureActive = true;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                userGestureActive = false;
            }
        }

        // Never intercept; let the event continue to the map
        return false;
    }

    /**
     * Function that detects when user has tapped a map location.<br/>
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (providerListener != null && gesturesEnabled) {
            providerListener.locationWasTapped(BrirotoFactory.createPlace(latLng.latitude, latLng.longitude, ""));
        }
    }

    /**
     * Function that detects when user holds down on a map location.<br/>
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if (providerListener != null && gesturesEnabled) {
            providerListener.locationWasLongPressed(BrirotoFactory.createPlace(latLng.latitude, latLng.longitude, ""));
        }
    }

    @Override
    public void setPadding(GPrimitive padding) {
        if (padding.hasKey(MapConstants.PADDING_TOP_KEY())) {
            // Padding values are in dp and converted to pixels. Keys that are missing keep their
            // previous value.
            paddingTop = (int) dipToPixels(padding.getLong(MapConstants.PADDING_TOP_KEY()));
        }
        if (padding.hasKey(MapConstants.PADDING_RIGHT_KEY())) {
            paddingRight = (int) dipToPixels(padding.getLong(MapConstants.PADDING_RIGHT_KEY()));
        }
        if (padding.hasKey(MapConstants.PADDING_BOTTOM_KEY())) {
            paddingBottom = (int) dipToPixels(padding.getLong(MapConstants.PADDING_BOTTOM_KEY()));
        }
        if (padding.hasKey(MapConstants.PADDING_LEFT_KEY())) {
            paddingLeft = (int) dipToPixels(padding.getLong(MapConstants.PADDING_LEFT_KEY()));
        }
        if (padding.hasKey("padding_base")) {
            boundsPadding = (int) dipToPixels(padding.getLong("padding_base"));
        }
        // Google's setPadding takes left, top, right, bottom, which differs from the order in
        // which the fields are read above.
        getMap().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Function to get the correct icon from the provider's supplied drawable functions.<br/>
     *
     * @param type Unique stock drawable identifier string.
     * @return a GDrawable of the system-managed drawable.
     */
    @Override
    public GDrawable getStockDrawable(String type) {
        return BrirotoMapCommon.getStockDrawable(getContext(), type);
    }

    /**
     * Helper function to recolor a drawable with the given color.<br/>
     *
     * @param drawable A GDrawable that should have its color changed.
     * @param colorHex The color string to apply.
     * @return A GDrawable resulting from this color change.
     */
    @Override
    public GDrawable recolorDrawable(GDrawable drawable, String colorHex) {
        return BrirotoMapCommon.recolorDrawable(getContext(), drawable, colorHex);
    }

    /**
     * Function to set the map providers' listener.<br/>
     *
     * @param listener A handler which will be notified of various map provider events.
     */
    @Override
    public void setMapProviderListener(GMapProviderListener listener) {
        providerListener = listener;
    }

    /**
     * Function to be called by the host Activity when the view is <i>about</i> to be displayed.<br/>
     */
    @Override
    public void start() {
        // Must run after the map is ready; it wires this view as the map's listener and reapplies
        // the current gesture setting.
        getMap().getUiSettings().setZoomControlsEnabled(false);
        getMap().setOnCameraChangeListener(this);
        getMap().setOnMarkerClickListener(this);
        getMap().setOnMapClickListener(this);
        getMap().setOnMapLongClickListener(this);

        getMap().getUiSettings().setAllGesturesEnabled(gesturesEnabled);
    }

    @Override
    public int getPreferredLogoPosition() {
        // Uses position 4 when zoom controls are shown, and 1 otherwise.
        return isFeatureEnabled(1) ? 4 : 1;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (providerListener != null && gesturesEnabled) {
            for (MapAnnotation annotation : annotations) {
                // Invalid, hidden annotations are skipped. The loop stops at the first owner that
                // matches.
                if (annotation.isValid() && annotation.isMarkerOwner(marker)) {
                    providerListener.annotationWasSelected(annotation);
                    break;
                }
            }
        }

        // Returning true consumes every marker click, so the default info window and camera move
        // never happen.
        return true;
    }
}
