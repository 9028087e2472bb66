package app.geo.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The access credentials the app is configured with, read from its manifest meta-data
 * (com.here.android.maps.appid, .apptoken and .license.key). Missing values are empty strings.
 */
public final class EchoResponse {
    private static volatile EchoResponse instance;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String licenseKey;

    private EchoResponse(Bundle metaData) {
        accessKeyId = read(metaData, "com.here.android.maps.appid");
        accessKeySecret = read(metaData, "com.here.android.maps.apptoken");
        licenseKey = read(metaData, "com.here.android.maps.license.key");
    }

    private static String read(Bundle metaData, String key) {
        // Meta-data values need not be strings, so toString is used instead of getString. Missing
        // keys give an empty string.
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Read once per process; before any context is known the values are empty and the next call
     * tries again.
     */
    public static EchoResponse getInstance() {
        // Check and store are not locked, so two threads may each read the manifest.
        EchoResponse current = instance;
        if (current != null) {
            return current;
        }
        Context context = AppContext.getContext();
        Bundle metaData = null;
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (Exception e) {
                Logger2.error("EchoResponse", "cannot read meta-data: %s", e.getMessage());
            }
            // Cached even when the meta-data read failed, so the empty values then stay for the
            // whole process.
            current = new EchoResponse(metaData);
            instance = current;
            return current;
        }
        // Without a context nothing is cached, so a later call with a context reads the manifest.
        return new EchoResponse(null);
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
