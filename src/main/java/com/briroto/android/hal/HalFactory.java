package com.briroto.android.hal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.lib.GLocationProfilePrivate;
import com.briroto.android.lib.LocationProfile;

/**
 * Creates the Android implementations of the hal interfaces.
 */
public class HalFactory {
	public static GContextHolder createContextHolder(Context context) {
		return new HalContext(context);
	}

	/**
	 * A drawable around the bitmap; a null bitmap gives an empty container.
	 */
	public static GDrawable createDrawable(Bitmap bitmap) {
		return new BitmapDrawableImpl(bitmap);
	}

	public static GDrawable createDrawable(BitmapDrawable drawable) {
		// The cast picks the Bitmap constructor, so a null drawable gives the same empty container
		// as createDrawable((Bitmap)null).
		return (drawable != null) ? new BitmapDrawableImpl(drawable) : new BitmapDrawableImpl((Bitmap)null);
	}

	/**
	 * Decodes the image at the source (file path or content uri), rotated by the given degrees;
	 * null when nothing could be decoded.
	 */
	public static GDrawable createDrawable(String source, int rotation) {
		return BitmapDrawableImpl.createFromSource(source, rotation);
	}

	/**
	 * A handler on the calling thread's looper, or on the main looper when the thread has none.
	 */
	public static GHandler createHandler() {
		// Plain threads such as pool workers have no looper, so their handler posts to the main
		// thread instead.
		if (Looper.myLooper() != null) {
			return new AndroidHandler();
		}
		return new AndroidHandler(new Handler(Looper.getMainLooper()));
	}

	public static GHttpConnection createHttpConnection() {
		return new UrlHttpConnection();
	}

	public static GMutex createMutex() {
		// A new mutex on every call; callers share nothing unless they pass it on.
		return new ReentrantMutex();
	}

	/**
	 * Opens (creating it if needed) a folder under the app's private or public SDK storage; null
	 * when it cannot be opened.
	 */
	public static GDirectory openDirectory(Context context, String subdir, boolean isPrivate) {
		return FileDirectory.openDirectory(context, subdir, isPrivate, true);
	}

	public static GKeychain openKeychain(Context context, String owner) {
		return new FileKeychain(context, owner);
	}

	/**
	 * The SDK's shared preferences. They live in one fixed file; callers put the prefix into their
	 * keys where they need it.
	 */
	public static GSharedPreferences openSharedPreferences(Context context, String prefix) {
		return new SharedPreferencesWrapper(context);
	}

	public static GCalendarProvider createCalendarProvider(Context context) {
		return new CalendarEventProvider(context);
	}

	public static GSmsProvider createSmsProvider(Context context) {
		return new SmsProvider(context);
	}

	public static GServiceWrapper createServiceWrapper() {
		return new ServiceWrapper();
	}

	/**
	 * A profile labelled with the id (0 background, 1 foreground, 2 not viewing, 3 viewing) and
	 * the LocationProfile defaults; LocationProfileBuilder fills in the settings.
	 */
	public static GLocationProfilePrivate createLocationProfile(int id) {
		LocationProfile profile = new LocationProfile();
		profile.setProfile(id);
		return profile;
	}

	/**
	 * Platform proximity alerts need the network location provider to fire without a GPS fix;
	 * without it the SDK's own proximity checks are used.
	 */
	public static boolean isProximityReliable(Context context) {
		try {
			LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// The manager can be null when the location service is unavailable; proximity then
			// counts as not reliable.
			return (manager != null) && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// Any failure counts as not reliable, which sends callers to the SDK's own proximity
			// checks.
			return false;
		}
	}

	public static GActivityProvider createActivityProvider(Context context) {
		return new ActivityProvider(context);
	}

	public static GClipboard createClipboard(Context context) {
		return new ClipboardImpl(context);
	}

	public static GContactsProvider createLocalContactsProvider(Context context) {
		return new LocalContactsProvider(context);
	}

	public static GLocationProvider createLocationProvider(Context context) {
		return new LocationProvider(context);
	}

	public static GLogger createLogger() {
		return new FileLogger();
	}

	public static GPhoneFavoriteProvider createPhoneFavoriteProvider(Context context) {
		return new PhoneFavoriteProvider(context);
	}

	public static GPhoneHistoryProvider createPhoneHistoryProvider(Context context) {
		return new PhoneHistoryProvider(context);
	}

	/**
	 * Chat push over Pusher; see PusherWrapper for pointing it at another host.
	 */
	public static GPusherWrapper createPusherWrapper() {
		// A new wrapper on every call, each with its own single connection.
		return new PusherWrapper();
	}

	/**
	 * Wi-Fi join/leave reports, delivered on the handler.
	 */
	public static GWifiProvider createWifiProvider(Context context, GHandler handler) {
		return new WifiProvider(context, handler);
	}
}
