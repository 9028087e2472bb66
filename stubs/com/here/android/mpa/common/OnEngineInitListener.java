// Stand-in for HERE's Android SDK type com.here.android.mpa.common.OnEngineInitListener.
package com.here.android.mpa.common;

public interface OnEngineInitListener {
    enum Error {
        NONE, UNKNOWN, MISSING_APP_CREDENTIAL, INVALID_CREDENTIALS, DEVICE_NOT_SUPPORTED
    }

    void onEngineInitializationCompleted(Error error);
}
