package com.briroto.android.hal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static facts about the device, the OS and the host app. Methods without a Context argument use
 * the context HalContext remembers.
 */
public class Platform {
	/**
	 * One shared instance serves every random() call.
	 */
	private static final SecureRandom _random = new SecureRandom();

	//----------------------------------------
	// App
	//----------------------------------------
	/**
	 * The app's version name, or "" when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return Helpers.safeStr(info.versionName);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The app's label, or its package name when it has no label.
	 */
	public static String getAppName(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			CharSequence label = context.getPackageManager().getApplicationLabel(info);
			if (label != null && label.length() > 0) {
				return label.toString();
			}
		} catch (Exception e) {
			// fall through
		}
		// The package name is also the fallback when the label lookup throws.
		return context.getPackageName();
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	//----------------------------------------
	// OS and device
	//----------------------------------------
	public static String getOsName() {
		return "android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		String manufacturer = Helpers.safeStr(Build.MANUFACTURER);
		String model = Helpers.safeStr(Build.MODEL);
		// The maker is added only when the model does not already start with it. For example,
		// "Acme" and "Acme X1" give "Acme X1", while "Acme" and "X1" give "Acme X1". Lower-casing
		// uses Locale.US so the check does not depend on the device language.
		if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
			return model;
		}
		return manufacturer + " " + model;
	}

	/**
	 * A new random id; every call gives a different one.
	 */
	public static String generateDeviceId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * "kindleadm" where Amazon Device Messaging is present, "google" otherwise.
	 */
	public static String getPushType() {
		try {
			// Only the presence of the class is probed. Any failure, including a linkage error,
			// counts as absent.
			Class.forName("com.amazon.device.messaging.ADM");
			return "kindleadm";
		} catch (Throwable e) {
			return "google";
		}
	}

	//----------------------------------------
	// Locale and time
	//----------------------------------------
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getRegion() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * The device's locale, even when the app has set another default.
	 */
	public static Locale getSystemLocale() {
		try {
			// Resources.getSystem() carries the system configuration, not the app's. Any exception
			// falls back to the default locale.
			return Resources.getSystem().getConfiguration().getLocales().get(0);
		} catch (Exception e) {
			return Locale.getDefault();
		}
	}

	/**
	 * Offset of the local time zone from UTC right now, daylight saving included.
	 */
	public static long secondsFromGMT() {
		// The offset is taken at the current instant, so it includes daylight saving. For example,
		// a +02:00 offset gives 7,200,000 / 1000 = 7200.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L;
	}

	/**
	 * Locale-aware comparison for sorting names.
	 */
	public static int compareStrings(String a, String b) {
		// A new collator is created on every call, for whatever the default locale is at that
		// moment.
		return Collator.getInstance().compare(Helpers.safeStr(a), Helpers.safeStr(b));
	}

	//----------------------------------------
	// Status
	//----------------------------------------
	/**
	 * 1 when the app may show notifications, 0 when the user turned them off.
	 */
	public static int getPushAvailability() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			// Without an app context the status methods report their default (1 here, false for
			// the scanning checks).
			return 1;
		}
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		return (manager == null || manager.areNotificationsEnabled()) ? 1 : 0;
	}

	/**
	 * 1 when mobile data is switched on (or cannot be checked), 0 when it is off or the device
	 * has no telephony.
	 */
	public static int getMobileDataAvailability() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			return 1;
		}
		try {
			// A device without the telephony-data feature reports 0 before TelephonyManager is
			// asked. Any exception after that reads as on.
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_DATA)) {
				return 0;
			}
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			return (manager == null || manager.isDataEnabled()) ? 1 : 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * ConnectivityManager's data-saver status: 1 off, 2 app exempted, 3 on.
	 */
	public static int getRestrictBackgroundStatus() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			return 1;
		}
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the status reads as 1 (off).
		return (manager != null) ? manager.getRestrictBackgroundStatus() : 1;
	}

	/**
	 * The contacts app's sort setting: 1 by given name, 2 by family name.
	 */
	public static int getContactsSortOrder() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			return 1;
		}
		// When the setting is absent, 1 is returned.
		return Settings.System.getInt(context.getContentResolver(), "android.contacts.SORT_ORDER", 1);
	}

	/**
	 * True when the system may scan for Bluetooth devices even with Bluetooth off.
	 */
	public static boolean isBluetoothScanningEnabled() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			return false;
		}
		// Only the value 1 counts as on; an absent setting reads as 0.
		return 1 == Settings.Global.getInt(context.getContentResolver(), "ble_scan_always_enabled", 0);
	}

	/**
	 * True when the system may scan for Wi-Fi networks even with Wi-Fi off.
	 */
	public static boolean isWifiScanningEnabled() {
		Context context = HalContext.getAppContext();
		if (context == null) {
			return false;
		}
		// WifiManager is taken from the application context so it is not tied to a shorter-lived
		// context.
		WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return (manager != null) && manager.isScanAlwaysAvailable();
	}

	//----------------------------------------
	// Misc
	//----------------------------------------
	/**
	 * Uniform random number in [0, 1).
	 */
	public static double random() {
		return _random.nextDouble();
	}

	public static long getThreadId() {
		return Thread.currentThread().getId();
	}

	public static String getThreadName() {
		return Thread.currentThread().getName();
	}

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text; null for null.
	 */
	public static String sha1(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first. Masking with 0xF drops sign
				// extension, so byte -1 (0xFF) gives "ff". The 20-byte digest yields 40
				// characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
