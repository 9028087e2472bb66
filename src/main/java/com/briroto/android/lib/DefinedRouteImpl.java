/*
 * Holds a named route's path, its decoded locations and places, and a load state. Data comes
 * either directly from GeoJSON, through decode or applyGeoJSONData, or through load, which hands
 * the route to the group manager's defined-route storage under its path. The state starts at 0;
 * load sets 1, applyGeoJSONData sets 2 and onLoadFailed sets 3. encode writes the same name, path
 * and geoJSON shape that decode reads.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class DefinedRouteImpl
    implements GDefinedRoute
{
    private String name;
    private String path;
    private int state;
    private GArray<GLocation> route;
    private GArray<GPlace> places;
    private GBrirotoPrivate briroto;

    public DefinedRouteImpl(String name, String path, GBrirotoPrivate briroto)
    {
        this.name = name;
        this.path = path;
        this.briroto = briroto;
        state = 0;
    }

    @Override
    public void applyGeoJSONData(GPrimitive geoJSON)
    {
         // Flip the locations around into a more easily consumed unified structure
         RoutePlaces routePlaces = new RoutePlacesImpl();
         // GeoJSON is converted through RoutePlacesImpl; a part that decodes to null leaves the
         // earlier route or places in place, and the state still becomes 2.
         routePlaces.loadPrimitive(geoJSON);

         // Copy out route?
         GArray<GLocation> routeDecode = routePlaces.getRoute();
         if (routeDecode != null)
         {
             // The decoded arrays are stored as clones rather than the helper's own arrays.
             route = routeDecode.clone();
         }

         // Copy out places?
         GArray<GPlace> placesDecode = routePlaces.getPlaces();
         if (placesDecode != null)
         {
             places = placesDecode.clone();
         }

         state = 2;
    }

    /**
     * Takes the other route's name, path, state and arrays, sharing the arrays rather than cloning
     * them; briroto is kept.
     */
    @Override
    public void clone(GDefinedRoute other)
    {
        name = other.getName();
        path = other.getPath();
        state = other.getState();
        route = other.getRoute();
        places = other.getPlaces();
    }

    @Override
    public void decode(GPrimitive p)
    {
        name = p.getString(Helpers.staticString("name"));
        path = p.getString(Helpers.staticString("path"));
        applyGeoJSONData(p.get(Helpers.staticString("geoJSON")));
    }

    @Override
    public void encode(GPrimitive p, int limit)
    {
        // Name and path are skipped when empty, but geoJSON is always written, even when route and
        // places are null.
        if (!Helpers.isEmpty(name))
        {
            p.put(Helpers.staticString("name"), name);
        }
        if (!Helpers.isEmpty(path))
        {
            p.put(Helpers.staticString("path"), path);
        }

        RoutePlaces routePlaces = new RoutePlacesImpl();
        routePlaces.setPlaces(places);
        routePlaces.setRoute(route);

        GPrimitive geoJSON = routePlaces.toPrimitive();
        p.put(Helpers.staticString("geoJSON"), geoJSON);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public GArray<GPlace> getPlaces()
    {
        return places;
    }

    @Override
    public GArray<GLocation> getRoute()
    {
        return route;
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public void invalidateCache()
    {
        // Without briroto, storage or a path there is nothing to invalidate, so this returns
        // silently.
        if (null == briroto)
        {
            return;
        }

        GGroupManagerPrivate groupManager = (GGroupManagerPrivate)briroto.getGroupManager();
        GDefinedRouteStorage storage = groupManager.getDefinedRouteStorage();
        if (storage == null)
        {
            return;
        }

        if (Helpers.isEmpty(path))
        {
            return;
        }

        storage.invalidateCache(path);
    }

    @Override
    public void load()
    {
        if (null == briroto)
        {
            return;
        }

        GGroupManagerPrivate manager = (GGroupManagerPrivate)briroto.getGroupManager();
        GDefinedRouteStorage storage = manager.getDefinedRouteStorage();
        if (storage == null)
        {
            return;
        }

        if (Helpers.isEmpty(path))
        {
            return;
        }

        // Setting state 1 before extract means a result reported during that call is not
        // overwritten afterwards.
        state = 1;
        storage.extract(Helpers.wrapThis(this), path);
    }

    @Override
    public void onLoadFailed()
    {
        state = 3;
    }
}
