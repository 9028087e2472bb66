/*
 * Converts between the route and places fields and a GeoJSON FeatureCollection. toPrimitive writes
 * the route feature first and the place points after it, and loadPrimitive resets both lists and
 * rebuilds them from the features. point and feature are shared builders, and point fixes the
 * [longitude, latitude] order that loadPrimitive reads back by index.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A route and its places as GeoJSON: a FeatureCollection holding one LineString feature for the
 * route and one Point feature (with a "name" property) per place. Coordinates are [lng, lat].
 */
class RoutePlacesImpl implements RoutePlaces
{
    public RoutePlacesImpl()
    {
    }

    @Override public GArray<GPlace> getPlaces() { return _places; }
    @Override public GArray<GLocation> getRoute() { return _route; }
    @Override public void setPlaces(GArray<GPlace> places) { _places = places; }
    @Override public void setRoute(GArray<GLocation> route) { _route = route; }

    @Override
    public GPrimitive toPrimitive()
    {
        GPrimitive features = new Primitive(1);
        // A route that is set but empty still yields a LineString feature with an empty coordinate
        // array.
        if (null != _route)
        {
            GPrimitive coordinates = new Primitive(1);
            for (int ii = 0, count = _route.length(); ii < count; ++ii)
            {
                GLocation location = _route.at(ii);
                // Example: a location at latitude 52.5, longitude 13.4 is written as [13.4, 52.5].
                coordinates.put(point(location.getLatitude(), location.getLongitude()));
            }
            features.put(feature(Helpers.staticString("LineString"), coordinates, null));
        }
        if (null != _places)
        {
            for (int ii = 0, count = _places.length(); ii < count; ++ii)
            {
                GPlace place = _places.at(ii);
                features.put(feature(Helpers.staticString("Point"), point(place.getLatitude(), place.getLongitude()), place.getName()));
            }
        }
        GPrimitive collection = new Primitive(2);
        collection.put(Helpers.staticString("type"), Helpers.staticString("FeatureCollection"));
        collection.put(Helpers.staticString("features"), features);
        return collection;
    }

    /**
     * Reads the first LineString as the route and every Point as a place; without a geometry of a
     * kind, that list stays null.
     */
    @Override
    public void loadPrimitive(GPrimitive primitive)
    {
        // Both lists are cleared first, so a primitive without features leaves route and places
        // null rather than the old values.
        _route = null;
        _places = null;
        GPrimitive features = (null == primitive) ? null : primitive.get(Helpers.staticString("features"));
        for (int ii = 0, count = (null == features) ? 0 : features.size(); ii < count; ++ii)
        {
            GPrimitive feature = features.get(ii);
            GPrimitive geometry = feature.get(Helpers.staticString("geometry"));
            // A feature without geometry or coordinates is skipped without affecting the others.
            if (null == geometry)
            {
                continue;
            }
            String type = geometry.getString(Helpers.staticString("type"));
            GPrimitive coordinates = geometry.get(Helpers.staticString("coordinates"));
            if (null == coordinates)
            {
                continue;
            }
            // Only the first LineString sets the route; later ones fail both tests and are
            // skipped, as are geometries of any other type.
            if (Helpers.staticString("LineString").equals(type) && (null == _route))
            {
                GVector<GLocation> route = new GVector<GLocation>();
                for (int jj = 0, length = coordinates.size(); jj < length; ++jj)
                {
                    GPrimitive point = coordinates.get(jj);
                    // Index 1 is latitude and index 0 is longitude; the other constructor
                    // arguments are 0 and NaN, so only the position is carried.
                    route.addElement(new Location(0, point.get(1).getDouble(), point.get(0).getDouble(),
                        Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
                }
                // An empty LineString gives an empty route rather than null.
                _route = route;
            }
            else if (Helpers.staticString("Point").equals(type))
            {
                GPrimitive properties = feature.get(Helpers.staticString("properties"));
                String name = (null == properties) ? null : properties.getString(Helpers.staticString("name"));
                // _places is non-null here only when this loop created it as a GVector, since it
                // was reset above, so the cast holds.
                GVector<GPlace> places = (null == _places) ? new GVector<GPlace>() : (GVector<GPlace>)_places;
                // Point coordinates are a single [lng, lat] pair, read by index like the route's.
                places.addElement(new PlaceImpl(coordinates.get(1).getDouble(), coordinates.get(0).getDouble(), name));
                _places = places;
            }
        }
    }

    private static GPrimitive point(double latitude, double longitude)
    {
        GPrimitive point = new Primitive(1);
        // Longitude goes first, as GeoJSON positions require.
        point.put(new Primitive(longitude));
        point.put(new Primitive(latitude));
        return point;
    }

    private static GPrimitive feature(String type, GPrimitive coordinates, String name)
    {
        GPrimitive geometry = new Primitive(2);
        geometry.put(Helpers.staticString("type"), type);
        geometry.put(Helpers.staticString("coordinates"), coordinates);
        GPrimitive properties = new Primitive(2);
        // properties is always written and left empty when there is no name, which is what the
        // route feature gets.
        if (null != name)
        {
            properties.put(Helpers.staticString("name"), name);
        }
        GPrimitive feature = new Primitive(2);
        feature.put(Helpers.staticString("type"), Helpers.staticString("Feature"));
        feature.put(Helpers.staticString("geometry"), geometry);
        feature.put(Helpers.staticString("properties"), properties);
        return feature;
    }

    private GArray<GPlace> _places;
    private GArray<GLocation> _route;
}
