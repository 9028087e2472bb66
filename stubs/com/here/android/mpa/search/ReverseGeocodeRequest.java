// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ReverseGeocodeRequest.
package com.here.android.mpa.search;

/**
 * Type named by the reverse-geocoding task; this stand-in has no public way to build one.
 */
public class ReverseGeocodeRequest {
    private ReverseGeocodeRequest() {
    }
}
