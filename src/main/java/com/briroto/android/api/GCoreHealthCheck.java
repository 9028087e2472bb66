/*
 * Runs checks of device permissions and settings. Each check returns a GHealthReport, which pairs
 * a name with a GPrimitive value.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Checks of the device settings the SDK depends on.
 */
public interface GCoreHealthCheck extends GCommon
{
    /**
     * Returns a GArray of reports, while each check method below returns the report for one
     * setting.
     */
    public GArray<GHealthReport> getCoreHealthReport();
    public GHealthReport checkLocationAuth();
    public GHealthReport checkLocationAccuracyAuth();
    public GHealthReport checkNotificationAuth();
    public GHealthReport checkBatteryOptimization();
    public GHealthReport checkMobileDataAvailability();
    public GHealthReport checkRestrictBackgroundStatus();
    public GHealthReport checkIsWifiScanningEnabled();
    public GHealthReport checkIsBluetoothScanningEnabled();
}
