/*
 * Supplies the Android side of the analytics platform layer: device, app, network, carrier, locale
 * and screen facts, plus factories for HTTP, location, database and deferred-call helpers bound to
 * the held Application. The constructor captures package info and display metrics once, starts the
 * advertising-id lookup whose result arrives later through a callback field, and registers
 * activity callbacks that forward resume and pause to whatever AppLifecycleListener is set.
 * Network reachability is cached: fetchNetworkInfo refreshes it and getNetworkReachibilityStatus
 * reads it under the same lock. closeResources undoes the callback registration and drops the
 * Application, so it has to come last.
 */
package com.here.sdk.analytics.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.here.sdk.analytics.util.AdvertisingIdRetriever;
import com.here.sdk.analytics.util.DeviceIdGenerator;
import com.here.sdk.analytics.util.DeviceIdRetriever;
import com.here.sdk.analytics.util.StringHelper;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class AndroidPlatformCallsImpl  extends PlatformCalls {
    private static final String TAG = "APCImpl";
    /**
     * Returned by the product getters when the package record or the wanted field is missing.
     */
    private static final String UNKNOWN_FIELD = "unknown";
    private AppLifecycleListener mAppLifecycleListener;
    /**
     * Stays empty until the advertising-id lookup started in the constructor reports back through
     * advertisingIdRetriever.
     */
    private String mAdvertisingId = "";
    /**
     * Null means not fetched yet; getBrowserUserAgent fills it once and stores an empty string on
     * failure so it is not retried.
     */
    private String mBrowserUserAgent;
    private final DisplayMetrics mDisplayMetrics;
    private final DeviceIdRetriever mDeviceIdRetriever;
    private Application app;
    private KeyValueStorage mKeyValueStorage;
    private final PackageInfo mPackageInfo;
    /**
     * Cached result of the last fetchNetworkInfo call; it reads as not reachable until the first
     * refresh.
     */
    private NetworkReachibilityStatus mLastKnownReachibilityStatus
            = NetworkReachibilityStatus.NOT_REACHABLE;


    /**
     * app must be set first because getContext reads it. The anonymous fields at the bottom of the
     * class are initialized before this body runs, so advertisingIdRetriever and
     * activityLifecycleCallbacks are already usable here even though they are declared later.
     */
    public AndroidPlatformCallsImpl(Application application) {
        this.app = application;
        this.mDeviceIdRetriever = new DeviceIdRetriever(this);
        advertisingIdRetriever.execute(getContext());
        this.mPackageInfo = getPackageInfo(application);
        this.mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen size and density are read once here; the getScreen methods return these captured
        // values and do not follow later rotation or display changes.
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Returns null when the call throws a SecurityException, so callers must handle null;
     * isRoaming treats null as not roaming.
     */
    private NetworkInfo getNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            logInfo("No permission to get network info: " + e);
            return null;
        }
    }

    /**
     * Flags 0 asks only for the basic package record. Null comes back for a null context, a null
     * package name or an unknown package, and every product getter then answers unknown.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        String str = context.getPackageName();
        if (str == null) {
            return null;
        }
        PackageManager pkgManager = context.getPackageManager();
        try {
            return pkgManager.getPackageInfo(str, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelpers.e(TAG,  str + " package info not found.");
        }
        return null;
    }

    /**
     * After this, methods that read app, including getContext and the factories, cannot be used,
     * so it belongs at the end of the object's life.
     */
    public void closeResources() {
        app.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        app = null;
    }

    public DeferredCall createDeferredCall(DeferredCallListener listener, long timeoutMillis) {
        return new DeferredCallImpl(listener, timeoutMillis);
    }

    public HttpClient createHttpClient(String url, HttpClientListener listener, String method) {
        return new HttpClientImpl(url, listener, method);
    }

    public LocationRequest createLocationRequest(LocationRequestListener listener) {
        return new LocationRequestImpl(app, listener);
    }

    public SQLiteDatabaseConnect createSQLiteDatabaseConnect(String dbName, SQLiteDatabaseConnectListener listener) {
        return new SQLiteDatabaseConnectImpl(app, dbName, listener);
    }


    /**
     * Maps the active connected network to a status: mobile gives WWAN, Wi-Fi gives WIFI, and any
     * other type, a disconnected network or no active network gives NOT_REACHABLE. It is
     * synchronized with getNetworkReachibilityStatus so readers see a whole update.
     */
    public synchronized void fetchNetworkInfo() {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                this.mLastKnownReachibilityStatus = NetworkReachibilityStatus.REACHABLE_VIA_WWAN;
                return;
            }
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                this.mLastKnownReachibilityStatus = NetworkReachibilityStatus.REACHABLE_VIA_WIFI;
                return;
            }
        }
        this.mLastKnownReachibilityStatus = NetworkReachibilityStatus.NOT_REACHABLE;
    }

    public String getAdvertisingId() {
        return this.mAdvertisingId;
    }

    public String getAndroidId() {
        return StringHelper.emptyIfNull(mDeviceIdRetriever.getAndroidId());
    }

    public AppLifecycleListener getAppLifecycleListener() {
        return this.mAppLifecycleListener;
    }

    /**
     * Computes the WebView user agent once and caches it; the synchronized lock keeps a second
     * caller from building another WebView while the first is waiting.
     */
    public synchronized String getBrowserUserAgent() {
        if (this.mBrowserUserAgent == null) {
            final CountDownLatch latch = new CountDownLatch(1);
            // WebView must be created on the main thread
            final Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        WebView wv = new WebView(AndroidPlatformCallsImpl.this.app);
                        WebSettings settings = wv.getSettings();
                        AndroidPlatformCallsImpl.this.mBrowserUserAgent = settings.getUserAgentString();
                        wv.destroy();
                    } catch (Throwable t) {
                        AndroidPlatformCallsImpl.this.logWarn("Error fetching browser user agent: " + t.getMessage());
                    }
                    // Counted down outside the try so a failing WebView still releases the waiting
                    // thread.
                    latch.countDown();
                }
            };
            // On the main thread the runnable runs directly, because posting it and then awaiting
            // would block the very thread that must run it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
                try {
                    // Blocks the calling thread until the main thread has run the runnable; an
                    // interrupt ends the wait early and the value may still be null.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Failure or interruption leaves null, which is replaced by an empty string so later
            // calls return at once instead of trying again.
            if (this.mBrowserUserAgent == null) {
                this.mBrowserUserAgent = "";
            }
        }
        return this.mBrowserUserAgent;
    }

    /**
     * Any failure from the telephony service is logged, and whatever was not yet filled stays
     * empty rather than the error propagating.
     */
    public CarrierInfo getCarrierInfo() {
            TelephonyManager telManager;
            String carrierName = "";
            String mobileCountryCode = "";
            String mobileNetworkCode = "";
            try {
                telManager = (TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE);
                carrierName = telManager.getNetworkOperatorName();
                String networkOperator = telManager.getNetworkOperator();
                // The operator string is the mobile country code followed by the network code, so
                // "310260" splits into "310" and "260"; a non-empty string shorter than three
                // characters throws here and the catch logs it, leaving both codes empty.
                if (networkOperator != null && networkOperator.length() > 0) {
                    mobileCountryCode = networkOperator.substring(0, 3);
                    mobileNetworkCode = networkOperator.substring(3);
                }
            } catch (Throwable th) {
                logError("Error requesting data from Telephony Manager: " + th.toString());
            }
            return new CarrierInfo(carrierName, mobileCountryCode, mobileNetworkCode);
    }

    public Context getContext() {
        return this.app.getApplicationContext();
    }

    public String getDeviceId() {
        // Builds a fresh DeviceIdRetriever rather than using mDeviceIdRetriever; a null id becomes
        // an empty string.
        String deviceId = new DeviceIdGenerator(new DeviceIdRetriever(this)).generate();
        return deviceId == null ? "" : deviceId;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceName() {
        String model = Build.MODEL;
        return model == null ? "" : model;
    }

    public String getHardwareMachine() {
        return Build.HARDWARE;
    }

    public String getHardwareModel() {
        return Build.MODEL;
    }

    public String getIMEI() {
        return StringHelper.emptyIfNull(mDeviceIdRetriever.getIMEI());
    }

    public String getIMSI() {
        return StringHelper.emptyIfNull(mDeviceIdRetriever.getIMSI());
    }

    public String getLibraryName() {
        return "analyticshere-sdk-android";
    }

    public String getLocale() {
        Locale locale = Locale.getDefault();
       return locale != null ? locale.toString() : "";
    }

    public String getMEID() {
        return StringHelper.emptyIfNull(mDeviceIdRetriever.getMEID());
    }

    public String getMSISDN() {
        return StringHelper.emptyIfNull(mDeviceIdRetriever.getMSISDN());
    }


    /**
     * Returns only the cached status, which changes only when fetchNetworkInfo runs.
     */
    public synchronized NetworkReachibilityStatus getNetworkReachibilityStatus() {
            return this.mLastKnownReachibilityStatus;
    }

    @Override
    public String getOSVersion() {
        String value = Build.VERSION.RELEASE;
        return value == null ? "" : value;
    }

    /**
     * versionCode is reported only when positive; zero, a negative value or a missing package
     * record gives unknown.
     */
    @Override
    public String getProductBuild() {
        PackageInfo packageInfo = this.mPackageInfo;
        if (packageInfo != null) {
            int value = packageInfo.versionCode;
            if (value > 0) {
                return String.valueOf(value);
            }
        }
        return UNKNOWN_FIELD;
    }

    /**
     * The label is resolved through the PackageManager; a missing package record, application info
     * or label gives unknown.
     */
    @Override
    public String getProductName() {
        PackageInfo packageInfo = this.mPackageInfo;
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null) {
                CharSequence label = applicationInfo.loadLabel(this.getContext().getPackageManager());
                if (label != null) {
                    return label.toString();
                }
            }
        }
        return UNKNOWN_FIELD;
    }

    @Override
    public String getProductNamespace() {
        PackageInfo packageInfo = this.mPackageInfo;
        if (packageInfo != null) {
            String value = packageInfo.packageName;
            if (value != null) {
                return value;
            }
        }
        return UNKNOWN_FIELD;
    }

    @Override
    public String getProductVersion() {
        PackageInfo packageInfo = this.mPackageInfo;
        if (packageInfo != null) {
            String value = packageInfo.versionName;
            if (value != null) {
                return value;
            }
        }
        return UNKNOWN_FIELD;
    }

    public float getScreenDensity() {
        return this.mDisplayMetrics.density;
    }

    public int getScreenHeight() {
        return this.mDisplayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        return this.mDisplayMetrics.widthPixels;
    }

    public String getSystemName() {
        return "android";
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The offset covers daylight saving at the current instant and is converted from milliseconds
     * to seconds, e.g. UTC+2 gives 7200000 / 1000 = 7200.
     */
    public int getTimezoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * A new random value on every call, so it is not a stable identifier.
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    public boolean isRoaming() {
        NetworkInfo networkInfo = getNetworkInfo();
        return networkInfo != null && networkInfo.isRoaming();
    }

    /**
     * Created lazily once and then shared; synchronized so two first calls do not build two
     * stores.
     */
    public synchronized KeyValueStorage keyValueStorage() {
        if (this.mKeyValueStorage == null) {
            this.mKeyValueStorage = new KeyValueStorageImpl(this.app);
        }
        return this.mKeyValueStorage;
    }

    public boolean isSegmentDatabaseMigrationSupported() {
        return true;
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void logError(String message) {
        Log.e(TAG, message);
    }

    public void logInfo(String message) {
        Log.i(TAG, message);
    }

    public void logWarn(String message) {
        Log.w(TAG, message);
    }

    public SegmentDatabaseMigrator segmentDatabaseMigrator() {
        return new SegmentDatabaseMigratorImpl(getContext());
    }

    /**
     * A null listener silences the lifecycle callbacks, since both forwarding methods check for
     * null; the result is always true.
     */
    public boolean setAppLifecycleListener(AppLifecycleListener appLifecycleListener) {
        this.mAppLifecycleListener = appLifecycleListener;
        return true;
    }

    /**
     * Forwards only resume and pause; moving between two activities of the app pauses the first
     * before resuming the next, so the listener sees a background event followed by a foreground
     * event.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mAppLifecycleListener != null) {
                mAppLifecycleListener.onEnterForeground();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mAppLifecycleListener != null) {
                mAppLifecycleListener.onEnterBackground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // This method intentionally left blank. Required by interface
        }
    };

    /**
     * Replaces the empty advertising id when the lookup completes; until then getAdvertisingId
     * returns the empty string.
     */
    private AdvertisingIdRetriever advertisingIdRetriever = new AdvertisingIdRetriever() {
        @Override
        public void onPostExecute(String advertisingId) {
            super.onPostExecute(advertisingId);
            mAdvertisingId = advertisingId;
        }
    };
}
