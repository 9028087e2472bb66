// Stand-in for HERE's Android SDK type com.here.android.mpa.search.GeocodeResult.
package com.here.android.mpa.search;

import app.geo.core.Converter;
import app.geo.core.Factory;
import app.geo.core.GeocodeMatch;

import java.util.Map;

/**
 * One geocoding match, backed by the parsed GeocodeMatch.
 */
public class GeocodeResult {
    static {
        GeocodeMatch.setConverter(new Factory<GeocodeResult, GeocodeMatch>() {
            @Override
            public GeocodeMatch create(GeocodeResult result) {
                return result.impl;
            }
        }, new Converter<GeocodeResult, GeocodeMatch>() {
            @Override
            public GeocodeResult convert(GeocodeMatch match) {
                return new GeocodeResult(match);
            }
        });
    }

    private final GeocodeMatch impl;

    private GeocodeResult(GeocodeMatch impl) {
        this.impl = impl;
    }

    public Location getLocation() {
        return impl.getLocation();
    }

    public String getMatchLevel() {
        return impl.getMatchLevel();
    }

    public Map<String, Float> getMatchQuality() {
        return impl.getMatchQuality();
    }

    public float getRelevance() {
        return impl.getRelevance();
    }
}
