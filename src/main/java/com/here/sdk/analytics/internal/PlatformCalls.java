/*
 * Declares every platform dependency of the analytics core as an abstract method, so the core
 * works with whatever subclass supplies them. The four create methods hand back abstract helpers
 * bound to the listener passed in, which is where those helpers report results. The get methods
 * return plain values or CarrierInfo and NetworkReachibilityStatus, keyValueStorage and
 * segmentDatabaseMigrator give access to storage objects, and the four log methods each take one
 * message string.
 */
package com.here.sdk.analytics.internal;

/**
 * Platform services the analytics core calls: device and product facts, network state, storage,
 * timers, HTTP, location and logging.
 */
public abstract class PlatformCalls {
    public abstract void closeResources();

    public abstract DeferredCall createDeferredCall(DeferredCallListener listener, long timeoutMillis);

    public abstract HttpClient createHttpClient(String url, HttpClientListener listener, String method);

    public abstract LocationRequest createLocationRequest(LocationRequestListener listener);

    public abstract SQLiteDatabaseConnect createSQLiteDatabaseConnect(String dbName, SQLiteDatabaseConnectListener listener);

    public abstract void fetchNetworkInfo();

    public abstract String getAdvertisingId();

    public abstract String getAndroidId();

    public abstract AppLifecycleListener getAppLifecycleListener();

    public abstract String getBrowserUserAgent();

    public abstract CarrierInfo getCarrierInfo();

    public abstract String getDeviceId();

    public abstract String getDeviceManufacturer();

    public abstract String getDeviceName();

    public abstract String getHardwareMachine();

    public abstract String getHardwareModel();

    public abstract String getIMEI();

    public abstract String getIMSI();

    public abstract String getLibraryName();

    public abstract String getLocale();

    public abstract String getMEID();

    public abstract String getMSISDN();

    public abstract NetworkReachibilityStatus getNetworkReachibilityStatus();

    public abstract String getOSVersion();

    public abstract String getProductBuild();

    public abstract String getProductName();

    public abstract String getProductNamespace();

    public abstract String getProductVersion();

    public abstract float getScreenDensity();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract String getSystemName();

    public abstract String getTimezone();

    public abstract int getTimezoneOffset();

    public abstract String getUUID();

    public abstract boolean isRoaming();

    public abstract KeyValueStorage keyValueStorage();

    public abstract boolean isSegmentDatabaseMigrationSupported();

    public abstract void logDebug(String message);

    public abstract void logError(String message);

    public abstract void logInfo(String message);

    public abstract void logWarn(String message);

    public abstract SegmentDatabaseMigrator segmentDatabaseMigrator();

    public abstract boolean setAppLifecycleListener(AppLifecycleListener appLifecycleListener);
}
