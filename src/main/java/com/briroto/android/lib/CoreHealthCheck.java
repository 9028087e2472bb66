/*
 * Collects device health readings, each wrapped as a named HealthReport holding a Primitive:
 * location and push permissions, battery optimization, background restriction, mobile data, and
 * Wi-Fi or Bluetooth scanning. start stores the app object that the checks read from, and stop
 * clears it. While that object is null, every check returns a fixed default instead of reading the
 * device. getCoreHealthReport runs eight checks in a fixed order and returns them as one array.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHealthReport;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

class CoreHealthCheck implements GCoreHealthCheckPrivate
{
    @Override
    public void start(GBrirotoPrivate app) {
        this.app = app;
    }

    @Override
    public void stop() {
        this.app = null;
    }

    @Override
    public GHealthReport checkBatteryOptimization() {
        // Stays false when no app is attached; otherwise the value reported is whether battery
        // optimization is being ignored.
        boolean active = false;

        // Read current value
        if (null != this.app) {
            active = this.app.getBatteryManager().isBatteryOptimizationIgnored();
        }

        return new HealthReport(Helpers.staticString("battery_optimization"), new Primitive(active));
    }

    @Override
    public GHealthReport checkIsBluetoothScanningEnabled() {
        boolean active = false;

        // This reading comes from Platform rather than from app, yet it is still skipped while no
        // app is attached, as is the Wi-Fi check.
        if (null != this.app) {
            active = Platform.isBluetoothScanningEnabled();
        }

        return new HealthReport(Helpers.staticString("bt_scanning"), new Primitive(active));
    }

    @Override
    public GHealthReport checkIsWifiScanningEnabled() {
        boolean active = false;

        if (null != this.app) {
            active = Platform.isWifiScanningEnabled();
        }

        return new HealthReport(Helpers.staticString("wifi_scanning"), new Primitive(active));
    }

    @Override
    public GHealthReport checkLocationAccuracyAuth() {
        // Integer readings are widened to long for the Primitive, and without an app both location
        // checks report 0.
        int auth = 0;

        // Read current value
        if (null != this.app) {
            auth = this.app.getLocationManager().getLocationAccuracyAuthorization();
        }

        return new HealthReport(Helpers.staticString("location_accuracy"), new Primitive((long) auth));
    }

    @Override
    public GHealthReport checkLocationAuth() {
        int auth = 0;

        // Read current value
        if (null != this.app) {
            auth = this.app.getLocationManager().getLocationPermission();
        }

        return new HealthReport(Helpers.staticString("location_auth"), new Primitive((long) auth));
    }

    @Override
    public GHealthReport checkMobileDataAvailability() {
        // Unlike the location checks, the mobile data, push and background restriction checks
        // default to 1 while no app is attached.
        int availability = 1;

        if (null != this.app) {
            availability = Platform.getMobileDataAvailability();
        }

        return new HealthReport(Helpers.staticString("mobile_data"), new Primitive((long) availability));
    }

    @Override
    public GHealthReport checkNotificationAuth() {
        int auth = 1;

        // Read current value
        if (null != this.app) {
            auth = this.app.getNetworkManager().getPushAvailability();
        }

        return new HealthReport(Helpers.staticString("push_auth"), new Primitive((long) auth));
    }

    @Override
    public GHealthReport checkRestrictBackgroundStatus() {
        int status = 1;

        if (null != this.app) {
            status = Platform.getRestrictBackgroundStatus();
        }

        return new HealthReport(Helpers.staticString("restrict_background"), new Primitive((long) status));
    }

    @Override
    public GArray<GHealthReport> getCoreHealthReport() {
        // The order of these calls is the order of the returned array: location auth, push,
        // battery, location accuracy, mobile data, background restriction, Wi-Fi, then Bluetooth.
        GVector<GHealthReport> core = new GVector<GHealthReport>();
        core.addElement(checkLocationAuth());
        core.addElement(checkNotificationAuth());
        core.addElement(checkBatteryOptimization());
        core.addElement(checkLocationAccuracyAuth());
        core.addElement(checkMobileDataAvailability());
        core.addElement(checkRestrictBackgroundStatus());
        core.addElement(checkIsWifiScanningEnabled());
        core.addElement(checkIsBluetoothScanningEnabled());
        return core;
    }

    private GBrirotoPrivate app;
}
