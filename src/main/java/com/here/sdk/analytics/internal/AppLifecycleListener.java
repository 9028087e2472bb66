package com.here.sdk.analytics.internal;

/**
 * Told when the application's activities come to the foreground or leave it.
 */
public interface AppLifecycleListener {
    void onEnterForeground();

    void onEnterBackground();
}
