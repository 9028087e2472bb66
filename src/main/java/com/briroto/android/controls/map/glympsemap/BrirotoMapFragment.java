/*
 * Hosts a map inside a fragment. Unless a provider was set beforehand, it picks a Google map view
 * when every device check passes, else a HERE view when its library and credentials exist, else a
 * view that shows the failing status. The chosen view sits in a RelativeLayout with a logo image
 * on top, and can be swapped for a WebView. onCreateView must run first, because it builds the
 * container, logo view and display metrics that attachBriroto and dipToPixels use. attachBriroto
 * creates the MapManager and initializes the provider with this fragment as listener;
 * onProviderInitialized then starts the view and the manager, which calls back into configureLogo
 * and showView, while onGlobalLayout reports size changes to it.
 */
package com.briroto.android.controls.map.glympsemap;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briroto.android.api.GBriroto;
import com.briroto.android.controls.map.google.BrirotoMapViewGoogle;
import com.briroto.android.controls.map.here.BrirotoMapViewHere;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.GMapManagerViewListener;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.MCP;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;

/**
 *  Fragment hosting a Briroto map view with a logo overlay.
 *
 */
public class BrirotoMapFragment extends Fragment implements GMapManagerViewListener, ViewTreeObserver.OnGlobalLayoutListener, OnProviderInitializedListener
{
    public BrirotoMapFragment()
    {
        super();
    }

    /**
     * Returns true only when the app's manifest meta-data holds both the HERE app id and app token
     * entries; any failure while reading the package info is logged and yields false.
     */
    private boolean hasHereCredentials(Context context)
    {
        boolean available = false;
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null)
            {
                Bundle metaInfo = info.metaData;
                if (metaInfo != null)
                {
                    String id = metaInfo.getString("com.here.android.maps.appid");
                    String token = metaInfo.getString("com.here.android.maps.apptoken");
                    available = (id != null && token != null);

                }
            }
        }
        catch (Throwable e)
        {
            Log.e("MapControl", "Nokia HERE Maps: App ID & Token Check failed");
        }

        return available;
    }


    /**
     * Returns a Google map view when getMapStatusCode reports that every check passed. Otherwise
     * it returns an unavailable view showing that status code when fallbackView is true, or null
     * when it is false, which lets attachBriroto try HERE before falling back.
     */
    private BrirotoMapView createMapView(boolean fallbackView)
    {
        BrirotoMapView map = null;

        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            Log.e("BrirotoMap","Context is null. Google Map creation may not succeed.");
        }

        // Retrieve the Google Map's status.
        int errorCode = getMapStatusCode(activity);

        if (R.string.google_maps_ok == errorCode)
        {
            map = new BrirotoMapViewGoogle(activity, null);
        }
        else if (fallbackView)
        {
            map = new BrirotoMapViewUnavailable(activity, errorCode);
        }

        return map;
    }

    /**
     * Looks up a drawable by name in the host app's package. getIdentifier returns 0 when no such
     * resource exists, so a missing image or a detached fragment gives null and callers keep the
     * current image.
     */
    private Drawable loadDrawable(final String name)
    {
        Activity activity = getActivity();
        if (activity == null)
        {
            return null;
        }

        final Resources resources = activity.getResources();
        final int id = resources.getIdentifier(name, "drawable", activity.getPackageName());
        if (id != 0)
        {
            BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(id);
            return drawable;
        }

        return null;
    }

    /**
     * True when the manifest meta-data has a non-empty Google Maps v2 API key, as judged by
     * Helpers.isEmpty; an error while reading the meta-data counts as no key.
     */
    private boolean hasGoogleMapsApiKey(Context context, Bundle savedInstanceState)
    {
        boolean haskey = false;
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if ( info != null )
            {
                Bundle metaInfo = info.metaData;
                if ( metaInfo != null )
                {
                    String apiKey = metaInfo.getString("com.google.android.maps.v2.API_KEY");
                    haskey = !Helpers.isEmpty(apiKey);
                }
            }
        }
        catch (Throwable e)
        {
        }

        if (!haskey)
        {
            Log.d("BrirotoMapFragment", "No Google Maps V2 Api Key provided");
        }

        return haskey;
    }

    /** This method returns true if Google Maps is installed, false otherwise. */
    private boolean isGoogleMapsInstalled(Context context, Bundle savedInstanceState)
    {
        try
        {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("BrirotoMapFragment", "Google Maps not installed");
            return false;
        }
    }

    /** This method returns true if Google Play Services is available, false otherwise. */
    private boolean isGooglePlayServicesAvailable(Context context, Bundle savedInstanceState)
    {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when the
        // services are present and usable; any other code counts as unavailable.
        boolean available = (0 == result);

        return available;
    }

    private boolean isGooglePlayServicesVersionOk(Context context, Bundle savedInstanceState)
    {
        // Compares the client library's compiled-in version constant with a fixed minimum; the
        // services installed on the device are not queried here.
        return ( GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 3136136 );
    }

    /**
     * Probes for the HERE MapView class by reflection, so the HERE path is skipped instead of
     * failing with a class loading error when the library is not bundled.
     */
    private boolean isHereMapsLibraryPresent()
    {
        try
        {
            Class.forName("com.here.android.mpa.mapping.MapView");
        }
        catch (final ClassNotFoundException e)
        {
            Log.e("MapControl", "Nokia Maps Library not found.");
            return false;
        }
        return true;
    }

    private boolean isOpenGlSupported(Context context, Bundle savedInstanceState)
    {
        try
        {
            ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = mgr.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL
            // ES 2.0 or newer; older versions and any exception fall through to false.
            if (info.reqGlEsVersion >= 0x20000)
            {
                return true;
            }
        }
        catch (Throwable e)
        {
        }

        Log.d("BrirotoMapFragment", "OpenGL out of date");
        return false;
    }

    /**
     * Runs six checks in a fixed order and returns the string resource id of the first that fails;
     * a device lacking both an API key and the Maps app gets google_map_key_not_provided.
     * google_maps_ok comes back only when all pass, and the id is also the code shown by
     * BrirotoMapViewUnavailable.
     */
    private int getMapStatusCode(Context context)
    {
        if (!isGooglePlayServicesAvailable(getActivity(), null))
        {
            return R.string.google_play_services_unavailable;
        }
        else if (!isGooglePlayServicesVersionOk(context, null))
        {
            return R.string.google_play_services_out_of_date;
        }
        else if (!isOpenGlSupported(context, null))
        {
            return R.string.opengl_out_of_date;
        }
        else if (!hasGoogleMapsApiKey(context, null))
        {
            return R.string.google_map_key_not_provided;
        }
        else if (!isGoogleMapsInstalled(context, null))
        {
            return R.string.google_maps_not_installed;
        }
        else if (!isGoogleMapsInitialized(context, null))
        {
            return R.string.google_maps_not_initialized;
        }

        return R.string.google_maps_ok;
    }

    /**
     * Removes the map and logo from the container without destroying the provider, so
     * attachMapView can put the same instances back later.
     */
    private void detachMapView()
    {
        container.removeView((View)mapProvider);
        container.removeView(logoView);

        // keep listening for layout changes of the map view.
        ((View)mapProvider).getViewTreeObserver().addOnGlobalLayoutListener(this);

        this.activeView = null;
    }

    /**
     * The WebView is dropped entirely; showWebView builds a new one for each URL.
     */
    private void detachWebView()
    {
        container.removeView(webView);
        webView = null;
        activeView = null;
    }

    /**
     * activeView tells which view the container currently shows; when it is null, nothing is
     * removed.
     */
    private void detachActiveView()
    {
        if (activeView == mapProvider)
        {
            detachMapView();
        }
        else if (activeView == webView)
        {
            detachWebView();
        }
    }

    /**
     * A view can have only one parent, so the map and logo are first removed from any previous
     * parent; the logo is added after the map so it draws above it.
     */
    private void attachMapView()
    {
        View view = (View)mapProvider;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        view.setLayoutParams(defaultParams);
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null)
        {
            parent.removeView(view);
        }
        container.addView(view);

        parent = (ViewGroup)logoView.getParent();
        if (parent != null)
        {
            parent.removeView(logoView);
        }
        container.addView(logoView);

        this.activeView = view;
    }

    /**
     * Called by showView after the previous view was detached; the new WebView fills the container
     * through the shared default params.
     */
    private void showWebView(final String url)
    {
        webView = new WebView(getActivity());
        webView.setLayoutParams(defaultParams);
        container.addView(webView);

        activeView = webView;

        webView.loadUrl(url);
    }

    private boolean isGoogleMapsInitialized(Context context, Bundle savedInstanceState)
    {
        boolean initialized = false;
        // MapsInitializer.initialize returns 0 (ConnectionResult.SUCCESS) when the Maps classes
        // could be set up.
        if (MapsInitializer.initialize(getActivity().getApplicationContext()) == 0)
        {
            initialized = true;
        }

        if (!initialized)
        {
            Log.d("BrirotoMapFragment", "Google Maps not initialized");
        }

        return initialized;
    }

    /**
     * A provider set through setMapProvider is kept; otherwise Google without fallback, then HERE,
     * then createMapView with fallback, which yields the unavailable view if Google still fails.
     * Requires onCreateView to have run, since attachMapView uses the container and logo view.
     * Initialization completes through onProviderInitialized.
     */
    public void attachBriroto(GBriroto briroto)
    {
        if (mapProvider == null)
        {
            mapProvider = (GMapProvider) createMapView(false);
        }
        if (mapProvider == null)
        {
            mapProvider = createMapProviderHere();
        }
        if (mapProvider == null)
        {
            mapProvider = (GMapProvider) createMapView(true);
        }

        // Once this is set, setMapProvider ignores any new provider.
        this.briroto = briroto;

        this.mapManager = new MapManager();
        this.mapManager.setMapManagerViewListener(this);

        ((BrirotoMapView) this.mapProvider).initialize(this);
        this.attachMapView();
    }

    // region view dims changed override
    @Override
    public void onGlobalLayout()
    {
        // mapManager stays null until attachBriroto, so layout passes before that are ignored.
        if (mapManager != null)
        {
            mapManager.mapSizeChanged();
        }
    }
    // endregion

    // region GMapView implementation
    @Override
    public void configureLogo(GPrimitive params)
    {
        // Padding always counts as a layout change; the other keys only when present.
        boolean layoutChanged = false;

        // Both known logo types load the same drawable, and only while a provider exists; an
        // unknown type changes no image but still marks the layout as changed.
        if (params.hasKey(MCP.LOGO_TYPE_KEY()))
        {
            int logoId = (int)params.getLong(MCP.LOGO_TYPE_KEY());
            switch (logoId)
            {
                case 1:
                {
                    if (mapProvider != null)
                    {
                        Drawable drawable = loadDrawable("briroto_logo_blue");
                        if (drawable != null)
                        {
                            logoView.setImageDrawable(drawable);
                        }
                    }
                }
                break;

                case 2:
                {
                    if (mapProvider != null)
                    {
                        Drawable drawable = loadDrawable("briroto_logo_blue");
                        if (drawable != null)
                        {
                            logoView.setImageDrawable(drawable);
                        }
                    }
                }
                break;
            }
            layoutChanged = true;
        }

        // Positions are 1 bottom-right, 2 bottom-left, 3 top-right and 4 top-left; addRule with 0
        // clears the opposite anchors carried over from the copy, and any other value keeps the
        // copied rules.
        if (params.hasKey(MapConstants.LOGO_POSITION_KEY()))
        {
            int position = (int)params.getLong( MapConstants.LOGO_POSITION_KEY() );
            // Works on a copy, so logoParams, which the logo view still holds, is replaced rather
            // than changed in place.
            RelativeLayout.LayoutParams newParams = copyLayoutParams(logoParams);
            switch (position)
            {
                case 1:
                {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                break;

                case 2:
                {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
                break;

                case 3:
                {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                break;

                case 4:
                {
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
                break;
            }
            logoParams = newParams;
            layoutChanged = true;
        }

        if (params.hasKey(MapConstants.LOGO_PACKED_SIZE_KEY()))
        {
            RelativeLayout.LayoutParams newParams = copyLayoutParams(logoParams);
            // Size is packed as width times 1000 plus height, in dips: 51016 gives 51 by 16 dips,
            // the default size. The height part is taken modulo 1000, so it must stay below 1000.
            long packedSize = params.getLong( MapConstants.LOGO_PACKED_SIZE_KEY() );
            newParams.width = (int)dipToPixels(packedSize / 1000);
            newParams.height = (int)dipToPixels(packedSize % 1000);
            logoParams = newParams;
            layoutChanged = true;
        }

        if (params.hasKey(MapConstants.LOGO_PACKED_PADDING_KEY()))
        {
            RelativeLayout.LayoutParams newParams = copyLayoutParams(logoParams);
            // Same packing for margins, horizontal times 1000 plus vertical: 5004 gives 5 dips
            // left and right and 4 dips top and bottom, the default margins.
            long packedPadding = params.getLong( MapConstants.LOGO_PACKED_PADDING_KEY() );
            int x = (int)dipToPixels(packedPadding / 1000);
            int y = (int)dipToPixels(packedPadding % 1000);
            newParams.leftMargin = x;
            newParams.rightMargin = x;
            newParams.topMargin = y;
            newParams.bottomMargin = y;
            logoParams = newParams;
            layoutChanged = true;
        }

        if (params.hasKey(MapConstants.LOGO_ALPHA_KEY()))
        {
            // The value is a percentage mapped to the 0 to 255 range of ImageView.setAlpha(int):
            // 80 gives (int)(0.8 * 255) = 204, the default. Alpha alone does not mark the layout
            // as changed.
            float alpha = params.getLong( MapConstants.LOGO_ALPHA_KEY() );
            this.logoView.setAlpha((int)(alpha / 100.0f * 255.0f));
        }

        if (layoutChanged)
        {
            logoView.setLayoutParams(logoParams);

            // The forced layout is posted so it runs after this call returns, on the thread whose
            // looper the handler was created with.
            handler.post(new Runnable(){
                @Override
                public void run()
                {
                    container.forceLayout();
                    logoView.forceLayout();
                }
            });
        }
    }

    /**
     * The cast selects the constructor taking generic layout params, so the copy starts from the
     * source's width and height; the loop re-adds each rule, as the array index is the rule verb
     * and the value its anchor, 0 meaning unset.
     */
    public RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams params)
    {
        RelativeLayout.LayoutParams copy = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) params);
        int[] rules = params.getRules();
        for(int i=0; i<rules.length; i++)
        {
            copy.addRule(i, rules[i]);
        }
        return copy;
    }


    /**
     * Forces creation of a Google Map.
     * @return The Google Map created.
     */
    public BrirotoMapViewGoogle createMapProviderGoogle()
    {
        // Returns null when any Google check fails, because no fallback view is requested.
        return (BrirotoMapViewGoogle)createMapView(false);
    }

    /**
     * Forces creation of a Nokia HERE Map.
     * @return The HERE Map created.
     */
    public BrirotoMapViewHere createMapProviderHere()
    {
        // Returns null when either the HERE library or its manifest credentials are missing, so
        // callers can try another provider.
        if (!isHereMapsLibraryPresent())
        {
            return null;
        }

        if (!hasHereCredentials(getActivity()))
        {
            return null;
        }

        return new BrirotoMapViewHere(getActivity());
    }

    /**
     * Forces creation of An Map Unavailable View.
     * @param unavailableCode The error code to display.
     * @return The Unavailable View.
     */
    public BrirotoMapViewUnavailable createMapProviderUnavailable(int unavailableCode)
    {
        return new BrirotoMapViewUnavailable(getActivity(), unavailableCode);
    }

    /**
     * Convert dips to pixels.
     * @param dpi The dips to convert.
     * @return The value in pixels represented by the dips.
     */
    public float dipToPixels(float dpi)
    {
         // Uses displayMetrics, which onCreateView sets, so sizes can only be converted once the
         // view has been created.
         float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, displayMetrics);
         return px;
    }

    /**
     * Get the GMapManager associated with the Map control.
     * @return A GMapManager which can be used to set 'active' objects
     */
    public GMapManager getMapManager()
    {
        return mapManager;
    }

    // endregion

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // The container is kept across view recreation; detaching it from its old parent lets it
        // be returned again, since a view can have only one parent.
        Context context = getActivity();
        if (container != null && container.getParent() != null)
        {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        // Built only once; later calls reuse the container and logo with whatever configureLogo
        // applied.
        if (container == null)
        {
            container = new RelativeLayout(context);
            container.setLayoutParams(defaultParams);

            logoView = new ImageView(context);
            logoView.setImageDrawable(loadDrawable("briroto_logo_blue"));
            logoView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Must be set before the dipToPixels calls that follow.
            displayMetrics = context.getResources().getDisplayMetrics();

            // Default logo is 51 by 16 dips at bottom-right with 5 and 4 dip margins and alpha 204
            // of 255 (80 percent), matching the packed values 51016 and 5004 that configureLogo
            // accepts.
            logoParams = new RelativeLayout.LayoutParams((int)dipToPixels(51), (int)dipToPixels(16));
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin_x = (int)dipToPixels(5);
            int margin_y = (int)dipToPixels(4);
            logoParams.setMargins(margin_x, margin_y, margin_x, margin_y);
            logoView.setLayoutParams(logoParams);
            logoView.setAlpha(204);
        }

        return container;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // onDestroy, onLowMemory, onPause, onResume and onSaveInstanceState each pass the event to
        // the provider only when one exists.
        if (mapProvider != null)
        {
            ((BrirotoMapView)mapProvider).onDestroy();
        }
    }


    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mapProvider != null)
        {
            ((BrirotoMapView)mapProvider).onLowMemory();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        if (mapProvider != null)
        {
            ((BrirotoMapView)mapProvider).onPause();
        }
    }


    @Override
    public void onProviderInitialized(boolean initialized)
    {
        // A failed initialization is ignored: the manager is not started and the listener is not
        // told.
        if (initialized)
        {
            ((BrirotoMapView) mapProvider).start();
            // Starting the manager here, rather than in attachBriroto, gives it a provider that
            // has finished initializing.
            mapManager.start(briroto, this.mapProvider);

            if (this.mapAvailableListener != null)
            {
                this.mapAvailableListener.onMapAvailable();
            }
        }

    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (mapProvider != null)
        {
            ((BrirotoMapView)mapProvider).onResume();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (mapProvider != null)
        {
            ((BrirotoMapView)mapProvider).onSaveInstanceState(outState);
        }
    }

    public void setMapProvider(GMapProvider provider)
    {
        // After attachBriroto the provider is already initialized and attached, so a replacement
        // is ignored.
        if (briroto != null)
        {
            return; // Too late for that.
        }

        mapProvider = provider;
    }

    public void setOnMapAvailableListener(OnMapAvailableListener listener)
    {
        this.mapAvailableListener = listener;
    }

    @Override
    public void showView(int viewType, GPrimitive viewParams)
    {
        // Type 1 puts the map view back; type 2 replaces whatever is shown with a WebView loading
        // the URL from the params, and is ignored when no URL is given. Other types do nothing.
        switch (viewType)
        {
            case 1:
            {
                detachActiveView();
                attachMapView();
            }
            break;
            case 2:
            {
                String url = viewParams.getString(MCP.ALT_VIEW_KEY_URL());
                if (url != null)
                {
                    detachActiveView();
                    showWebView(url);
                }
            }
            break;
        }
    }

    private GBriroto briroto;
    /**
     * Set by attachBriroto or setMapProvider; it is also cast to BrirotoMapView and View, so a
     * provider must be both.
     */
    private GMapProvider mapProvider;
    private ViewGroup container;
    private WebView webView;
    private ImageView logoView;
    /**
     * The map provider's view or the WebView, whichever the container shows, or null after a
     * detach.
     */
    private View activeView;
    private DisplayMetrics displayMetrics;
    /**
     * Current logo layout; configureLogo replaces it with modified copies.
     */
    private RelativeLayout.LayoutParams logoParams;
    /**
     * One instance shared by the container, the map view and the WebView, each filling its parent.
     */
    private RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    private MapManager mapManager;
    private OnMapAvailableListener mapAvailableListener;
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
}
