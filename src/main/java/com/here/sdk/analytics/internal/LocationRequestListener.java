/*
 * Callback receiving a location as a latitude and longitude pair.
 */
package com.here.sdk.analytics.internal;

public interface LocationRequestListener {
    void onLocationUpdate(double latitude, double longitude);
}
