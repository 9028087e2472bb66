/*
 * Adds start and stop lifecycle methods to the public health check.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCoreHealthCheck;

public interface GCoreHealthCheckPrivate extends GCoreHealthCheck
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
