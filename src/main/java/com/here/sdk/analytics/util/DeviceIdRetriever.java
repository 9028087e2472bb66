/*
 * Reads device and subscriber identifiers through the secure settings provider and
 * TelephonyManager. The context is fetched from the platform-calls object on every call. Each
 * getter catches Throwable, so a denied permission, a method the running API level lacks, or a
 * null telephony service all end in null rather than an exception. Because of this,
 * DeviceIdGenerator can try the getters in turn and move on when one comes back empty.
 */
package com.here.sdk.analytics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.here.sdk.analytics.internal.AndroidPlatformCallsImpl;

/**
 * Reads the device's identifiers. Each getter returns null when the value is missing or the app
 * lacks the permission to read it.
 */
public class DeviceIdRetriever {
    private final AndroidPlatformCallsImpl mPlatformCalls;

    public DeviceIdRetriever(AndroidPlatformCallsImpl platformCalls) {
        this.mPlatformCalls = platformCalls;
    }

    private Context getContext() {
        // The context is not cached, so each read uses whatever context the platform-calls object
        // holds at that moment.
        return mPlatformCalls.getContext();
    }

    private TelephonyManager getTelephonyManager() {
        // The cast result may be null, and each telephony getter checks for that before calling
        // into it.
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getAndroidId() {
        try {
            // Unlike the telephony getters below, reading ANDROID_ID needs no runtime permission.
            return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The lint suppressions only silence build warnings. A missing phone-state permission still
     * throws a SecurityException at run time, and the catch turns it into null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // getImei exists only from API 26. On older systems the resulting NoSuchMethodError is
            // also a Throwable and ends in null.
            return tm == null ? null : tm.getImei();
        } catch (Throwable t) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMEID() {
        try {
            TelephonyManager tm = getTelephonyManager();
            return tm == null ? null : tm.getMeid();
        } catch (Throwable t) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSI() {
        try {
            TelephonyManager tm = getTelephonyManager();
            return tm == null ? null : tm.getSubscriberId();
        } catch (Throwable t) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMSISDN() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // getLine1Number can return null or an empty string when the SIM stores no number.
            return tm == null ? null : tm.getLine1Number();
        } catch (Throwable t) {
            return null;
        }
    }
}
