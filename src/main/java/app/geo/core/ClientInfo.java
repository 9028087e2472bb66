/*
 * Keeps process-wide client identity strings: the access key pair, SDK name and version, OS
 * version, device model, edition, app version and license key. Each setter passes its value
 * through StringUtils.orEmpty before storing it. The volatile fields let a value set on one thread
 * be seen by readers on other threads without locking. Each field is set on its own, so a reader
 * may see a new access key id while the secret is still the old one.
 */
package app.geo.core;

/**
 * Identity of the client sent with every request: access keys, SDK and device details.
 */
public final class ClientInfo {
    /**
     * Every field starts as an empty string, so the getters return non-null values before any
     * setter runs.
     */
    private static volatile String accessKeyId = "";
    private static volatile String accessKeySecret = "";
    private static volatile String sdkName = "";
    private static volatile String osVersion = "";
    private static volatile String deviceModel = "";
    private static volatile String edition = "";
    private static volatile String sdkVersion = "";
    private static volatile String appVersion = "";
    private static volatile String licenseKey = "";

    private ClientInfo() {
    }

    public static String getAccessKeyId() { return accessKeyId; }
    public static void setAccessKeyId(String v) { accessKeyId = StringUtils.orEmpty(v); }
    public static String getAccessKeySecret() { return accessKeySecret; }
    public static void setAccessKeySecret(String v) { accessKeySecret = StringUtils.orEmpty(v); }
    public static String getSdkName() { return sdkName; }
    public static void setSdkName(String v) { sdkName = StringUtils.orEmpty(v); }
    public static String getOsVersion() { return osVersion; }
    public static void setOsVersion(String v) { osVersion = StringUtils.orEmpty(v); }
    public static String getDeviceModel() { return deviceModel; }
    public static void setDeviceModel(String v) { deviceModel = StringUtils.orEmpty(v); }
    public static String getEdition() { return edition; }
    public static void setEdition(String v) { edition = StringUtils.orEmpty(v); }
    public static String getSdkVersion() { return sdkVersion; }
    public static void setSdkVersion(String v) { sdkVersion = StringUtils.orEmpty(v); }
    public static String getAppVersion() { return appVersion; }
    public static void setAppVersion(String v) { appVersion = StringUtils.orEmpty(v); }
    public static String getLicenseKey() { return licenseKey; }
    public static void setLicenseKey(String v) { licenseKey = StringUtils.orEmpty(v); }
}
