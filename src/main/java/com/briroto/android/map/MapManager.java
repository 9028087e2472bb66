package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Owns the list of map layers and sits between them and a single map provider: provider events are
 * fanned out to every layer, and layer region changes are merged into one camera bound. Most
 * provider calls assume start() has run and stop() has not.
 */
public class MapManager implements GMapManagerPrivate, GMapProviderListener, GMapLayerListener
{
    public MapManager()
    {
        // Set up default configuration.
        GPrimitive config = CoreFactory.createPrimitive(2);
        // Speed is reported in kilometres per hour unless a later setConfiguration() replaces the
        // whole primitive.
        config.put(MapConstants.CONFIGURATION_SPEED_KEY(), MapConstants.CONFIGURATION_SPEED_KPH());
        _configuration = config;
    }

    @Override
    public void activeRegionChanged()
    {
        int count = _mapLayers.length();

        // Start each bound just outside the valid range (latitude ±90, longitude ±180) so the
        // first real region always replaces it.
        double minLat   = 91;
        double maxLat   = -91;
        double minLon   = 181;
        double maxLon   = -181;
        boolean update  = false;
        // The result is the union box over all layers that have a follow region; layers returning
        // null are skipped.
        for (int i = 0; i < count; ++i)
        {
            GMapRegion region = _mapLayers.at(i).getFollowRegion();
            if (region != null)
            {
                minLat  = Math.min(minLat, region.getBottomLeft().getLatitude());
                minLon  = Math.min(minLon, region.getBottomLeft().getLongitude());
                maxLat  = Math.max(maxLat, region.getTopRight().getLatitude());
                maxLon  = Math.max(maxLon, region.getTopRight().getLongitude());
                update  = true;
            }
        }

        // If no layer has a follow region, the camera is left where it is rather than set to the
        // inverted sentinel box.
        if (update)
        {
            GMapRegion region = new MapRegion(minLat, minLon, maxLat, maxLon);
            // Unlike mapSizeChanged(), this does not check for a provider, so calling it before
            // start() or after stop() fails.
            _mapProvider.setCameraBounds(region);
        }
    }

    @Override
    public void addMapLayer(GMapLayer layer)
    {
        // Make the layer aware of our services and the provider and add it to the list.
        layer.start(_briroto, _mapProvider);

        // Sign up for callbacks so that we can forward onto provider.
        layer.setLayerListener(Helpers.<GMapLayerListener>wrapThis(this));

        // Make sure any current configuration is passed in so that the
        // layer knows its environment before it is given annotations
        // and paths to draw.
        layer.setConfiguration(_configuration);

        // Finally, the layer is ready to be considered live and a
        // part of the map.
        _mapLayers.addElement(layer);
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        // The count is read once, so a layer added or removed during the callbacks is not
        // reflected in this pass.
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).annotationWasSelected(annotation);
        }
    }


    @Override
    public GMapAnnotation createAnnotation(int annotationLoc)
    {
        // Yields null before start() or after stop(), so callers must handle a missing annotation.
        return (_mapProvider != null) ? _mapProvider.createAnnotation(annotationLoc) : null;
    }

    @Override
    public GMapPath createPath(int type)

    {
        return (_mapProvider != null) ? _mapProvider.createPath(type) : null;
    }

    @Override
    public int getMapType()
    {
        // This and the other plain provider forwards below assume start() has set a provider.
        return _mapProvider.getMapType();
    }

    @Override
    public boolean isFeatureEnabled(int feature)
    {
        return _mapProvider.isFeatureEnabled(feature);
    }

    @Override
    public boolean isFeatureSupported(int feature)
    {
        return _mapProvider.isFeatureSupported(feature);
    }

    @Override
    public boolean isLayerTypeEnabled(int type)
    {
        return _mapProvider.isLayerTypeEnabled(type);
    }

    @Override
    public boolean isLayerTypeSupported(int type)
    {
        return _mapProvider.isLayerTypeSupported(type);
    }

    @Override
    public boolean isMapTypeSupported(int type)
    {
        return _mapProvider.isMapTypeSupported(type);
    }

    @Override
    public void locationWasLongPressed(GLatLng coord)
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).locationWasLongPressed(coord);
        }
    }

    @Override
    public void locationWasTapped(GLatLng coord)
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).locationWasTapped(coord);
        }
    }

    @Override
    public void mapRegionWasChanged(boolean gestureStart)
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).mapRegionWasChanged(gestureStart);
        }
    }

    @Override
    public void mapSizeChanged()
    {
        if (_mapProvider != null)
        {
            // The merged follow region is recomputed so the camera fits the new view size; skipped
            // when no provider is attached.
            activeRegionChanged();
        }
    }

    @Override
    public void removeMapLayer(GMapLayer layer)
    {
        // Make sure the layer cleans up anything it has created.
        layer.stop();
        // Detach the listener so a stopped layer can no longer call back into this manager.
        layer.setLayerListener(null);
        _mapLayers.removeElement(layer);
    }

    @Override
    public void setConfiguration(GPrimitive primitive)
    {
        // The given primitive replaces the whole configuration, so keys not present here (such as
        // the speed default) are lost.
        _configuration = primitive;

        // Forward the padding configuration down to the provider.
        GPrimitive padding = _configuration.get(CoreFactory.createString("padding"));
        if (padding != null)
        {
            // Requires a provider; a padding entry set before start() would fail here.
            _mapProvider.setPadding(padding);
        }

        // If there is a logo configuration, forward it up to the view. Any logo that
        // is set should have at least some amount opacity.
        GPrimitive logo = _configuration.get(MapConstants.CONFIGURATION_LOGO_KEY());
        if (logo != null)
        {
            // Alpha below 50 is raised to 50, e.g. 20 becomes 50, so a logo is never made nearly
            // invisible. The caller's primitive is changed in place.
            if (logo.hasKey(MapConstants.LOGO_ALPHA_KEY()) && logo.getLong(MapConstants.LOGO_ALPHA_KEY()) < 50)
            {
                logo.put(MapConstants.LOGO_ALPHA_KEY(), 50L);
            }

            if (_viewListener != null)
            {
                _viewListener.configureLogo(logo);
            }
        }

        // Forward configuration to all of the layers.
        int layerCount = _mapLayers.length();
        // Layers receive the same primitive instance that this manager keeps.
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).setConfiguration(_configuration);
        }
    }

    @Override
    public void setFeatureEnabled(int feature, boolean enable)
    {
        _mapProvider.setFeatureEnabled(feature, enable);

        // Check to see if anything needs to be changed on the view side.
        if (_viewListener != null)
        {
            GPrimitive logo = CoreFactory.createPrimitive(2);
            // Only feature 1 adds a logo position; for other features the view still gets an empty
            // logo primitive.
            if (1 == feature)
            {
                logo.put(MapConstants.LOGO_POSITION_KEY(), _mapProvider.getPreferredLogoPosition());
            }
            _viewListener.configureLogo(logo);
        }
    }

    @Override
    public void setLayerTypeEnabled(int type, boolean enable)
    {
        _mapProvider.setLayerTypeEnabled(type, enable);
    }

    @Override
    public void setMapManagerViewListener(GMapManagerViewListener listener)
    {
        _viewListener = listener;
    }

    @Override
    public void setMapRegion(GMapRegion region)
    {
        _mapProvider.setCameraBounds(region);
    }

    @Override
    public void setMapStyle(int style)
    {
        _mapProvider.setMapStyle(style);
    }

    @Override
    public void setMapType(int mapType)
    {
        // Tell the provider about the change.
        _mapProvider.setMapType(mapType);

        // Check to see if anything needs to be changed on the view side.
        if (_viewListener != null)
        {
            GPrimitive logo = CoreFactory.createPrimitive(2);
            // Map types 2 and 3 share logo type 2; any other type sends an empty logo primitive.
            if (1 == mapType)
            {
                logo.put(MCP.LOGO_TYPE_KEY(), 1L);
            }
            else if (2 == mapType)
            {
                logo.put(MCP.LOGO_TYPE_KEY(), 2L);
            }
            else if (3 == mapType)
            {
                logo.put(MCP.LOGO_TYPE_KEY(), 2L);
            }
            _viewListener.configureLogo(logo);
        }
    }

    @Override
    public void showView(int altViewType, GPrimitive data)
    {
        if (_viewListener != null)
        {
            // For alternate view type 2, an invite code is turned into a URL added to the same
            // data primitive before it reaches the view.
            if ((2 == altViewType) && (data != null))
            {
                String code = data.getString(MCP.ALT_VIEW_KEY_INVITE_CODE());
                if (code != null)
                {
                    String url = Helpers.staticString("invite.example/") + code;
                    data.put(MCP.ALT_VIEW_KEY_URL(), url);
                }
            }

            _viewListener.showView(altViewType, data);
        }
    }

    @Override
    public void start(GBriroto briroto, GMapProvider provider)
    {
        // Hold on to pointers to the briroto and api instances.
        _briroto = briroto;

        // Save a reference to the map provider.
        _mapProvider = provider;

        // Set up the provider with a listener back to the api layer. This will allow
        // the provider to generate events.
        _mapProvider.setMapProviderListener(Helpers.<GMapProviderListener>wrapThis(this));

        // Set up the camera bounds to something reasonable.
        MapRegion region = new MapRegion(30, -120, 45, -70);
        // An initial camera box is set so the map shows a fixed region before any layer reports a
        // follow region.
        _mapProvider.setCameraBounds(region);

        // Forward appropriate logo configuration.
        if (_viewListener != null)
        {
            // This default logo is sent only if a view listener was set before start().
            GPrimitive logo = CoreFactory.createPrimitive(2);
            logo.put(MCP.LOGO_TYPE_KEY(),                   1L);
            logo.put(MapConstants.LOGO_POSITION_KEY(),      _mapProvider.getPreferredLogoPosition());
            logo.put(MapConstants.LOGO_PACKED_SIZE_KEY(),   90029L);
            logo.put(MapConstants.LOGO_PACKED_PADDING_KEY(),4000L);
            logo.put(MapConstants.LOGO_ALPHA_KEY(),         100L);
            _viewListener.configureLogo(logo);
        }
    }

    @Override
    public void stop()
    {
        // Make sure the layers get any final cleanup completed.
        int layerCount = _mapLayers.length();
        // Each layer is stopped and detached before the list is cleared, so no layer can call back
        // after stop().
        for (int i = 0; i < layerCount; ++i)
        {
            GMapLayer layer = _mapLayers.at(i);
            layer.stop();
            layer.setLayerListener(null);
        }
        _mapLayers.removeAllElements();

        // Remove any references.
        _viewListener = null;

        if (_mapProvider != null)
        {
            // Unregister from the provider before dropping it so it stops sending events here.
            _mapProvider.setMapProviderListener(null);
            _mapProvider = null;
        }

        // Go ahead and drop the reference to the briroto instance.
        if (_briroto != null)
        {
            _briroto = null;
        }
    }

    @Override
    public void userMapMovement()
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).userMapMovement();
        }
    }

    @Override
    public void zoomIn()
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            // Any zoom switches every layer to following mode 1 before the provider zooms.
            _mapLayers.at(i).setFollowingMode(1);
        }
        _mapProvider.zoomIn();
    }

    @Override
    public void zoomOut()
    {
        int layerCount = _mapLayers.length();
        for (int i = 0; i < layerCount; ++i)
        {
            _mapLayers.at(i).setFollowingMode(1);
        }
        _mapProvider.zoomOut();
    }


    // Configuration.
    private GPrimitive              _configuration;

    // Key services.
    private GBriroto                _briroto;

    // Provider and internal state.
    private GMapProvider            _mapProvider;
    private GVector<GMapLayer>      _mapLayers = new GVector<GMapLayer>();

    // View listener.
    private GMapManagerViewListener _viewListener;
}
