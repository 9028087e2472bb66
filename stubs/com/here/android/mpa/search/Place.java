// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Place.
package com.here.android.mpa.search;

import app.geo.core.Converter;
import app.geo.core.Factory;
import app.geo.core.PlaceDetails;

import java.util.List;

/**
 * Full details of one place, backed by the parsed PlaceDetails.
 */
public class Place {
    static {
        PlaceDetails.setConverters(new Factory<Place, PlaceDetails>() {
            @Override
            public PlaceDetails create(Place place) {
                return place.impl;
            }
        }, new Converter<Place, PlaceDetails>() {
            @Override
            public Place convert(PlaceDetails details) {
                return new Place(details);
            }
        });
    }

    private final PlaceDetails impl;

    private Place(PlaceDetails impl) {
        this.impl = impl;
    }

    public String getId() {
        return impl.getPlaceId();
    }

    public String getName() {
        return impl.getName();
    }

    public Location getLocation() {
        return impl.getLocation();
    }

    public List<Category> getCategories() {
        return impl.getCategories();
    }

    public List<ContactDetail> getContacts() {
        return impl.getContacts();
    }

    public String getIconUrl() {
        return impl.getIcon();
    }

    public Ratings getRatings() {
        return impl.getRatings();
    }

    public String getAttributionText() {
        return impl.getAttribution();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Place && impl.equals(((Place) o).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
