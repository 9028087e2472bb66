// Stand-in for HERE's Android SDK type com.here.android.mpa.common.PositioningManager.
package com.here.android.mpa.common;

public class PositioningManager {
    public enum LocationMethod {
        NONE, GPS, NETWORK, GPS_NETWORK
    }

    public enum LocationStatus {
        AVAILABLE, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE
    }
}
