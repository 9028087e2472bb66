/*
 * Loads the reflective Play Services bindings and reports whether all of them resolved; any
 * throwable during loading yields false.
 */
package com.briroto.android.hal.gms.gms11.common;

import com.briroto.android.hal.gms.gms11.location.GeofencingRequest;
import com.briroto.android.hal.gms.gms11.location.LocationClient;
import com.briroto.android.hal.gms.gms11.location.LocationResult;

@SuppressWarnings("unused")
public class GooglePlayServicesClient extends com.briroto.android.hal.gms.common.GooglePlayServicesClient {
    public static boolean init() {
        try {
            // GeofencingRequest.init must run before LocationClient.init, which reads
            // geofencingRequestClass; && stops at the first wrapper that fails.
            return LocationResult.init() && GeofencingRequest.init() && Task.init() && LocationClient.init();
        } catch (Throwable t) {
            t.getMessage();
        }

        return false;
    }
}
