package com.briroto.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.Location;
import com.briroto.android.lib.LocationProfileBuilder;
import com.briroto.android.lib.Primitive;

/**
 * Static entry points that build the platform versions of the core types, mostly by delegating to
 * HalFactory and LibFactory.
 */
public abstract class CoreFactory {
	/**
	 * Creates cross-platform drawable container.
	 *
	 * @return  New GDrawable instance
	 */
	public static GDrawable createDrawable() {
		// The cast picks the Bitmap overload and gives an empty drawable container.
		return HalFactory.createDrawable((Bitmap)null);
	}

	/**
	 * Creates cross-platform drawable container from native Android BitmapDrawable object.
	 *
	 * @param   drawable  BitmapDrawable object
	 * @return            New GDrawable instance
	 */
	public static GDrawable createDrawable(BitmapDrawable drawable) {
		return HalFactory.createDrawable(drawable);
	}

	/**
	 * Creates cross-platform drawable container from native Android Bitmap object.
	 *
	 * @param   drawable  Bitmap object
	 * @return            New GDrawable instance
	 */
	public static GDrawable createDrawable(Bitmap drawable) {
		return HalFactory.createDrawable(drawable);
	}

	/**
	 * Creates cross-platform drawable container from resource id.
	 *
	 * @param   identifier  Drawable identifier
	 * @param   resId       Resource id for drawable
	 * @return              New GDrawable instance
	 */
	public static GDrawable createDrawable(String identifier, int resId) {
		return HalFactory.createDrawable(identifier, resId);
	}

	/**
	 * Creates new extended hashtable instance.
	 *
	 * @return  New hashtable instance.
	 */
	public static GHashtable<Object, Object> createHashtable() {
		return new GHashtable<Object, Object>();
	}

	/**
	 * Creates new extended linked list instance.
	 *
	 * @return  New linked list instance.
	 */
	public static GLinkedList<Object> createLinkedList() {
		return new GLinkedList<Object>();
	}

	/**
	 * Creates new location instance.
	 *
	 * @param   timestamp              UTC epoch based timestamp when the location fix occurred
	 * @param   latitude               Latitude in degrees
	 * @param   longitude              Longitude in degrees
	 * @param   accuracy               Accuracy in meters for the current position
	 * @param   altitude               Altitude in meters; Float.Nan if no altitude
	 * @param   bearing                Bearing in degrees; Float.Nan if no bearing
	 * @param   speed                  Speed in meters/second; Float.Nan if no speed
	 * @param   verticalAccuracy       Vertical accuracy in meters; Float.Nan if not known
	 * @return  New location object instance
	 */
	public static GLocation createLocation(long timestamp, double latitude, double longitude, float accuracy, float altitude, float bearing, float speed, float verticalAccuracy) {
		return new Location(timestamp, latitude, longitude, speed, bearing, altitude, accuracy, verticalAccuracy);
	}

	/**
	 * Creates a new location instance with only latitude and longitude.
	 * All other values are set to Float.NaN and the timestamp to 0.
	 *
	 * @param   latitude               Latitude in degrees
	 * @param   longitude              Longitude in degrees
	 * @return  New location object instance
	 */
	public static GLocation createLocation(double latitude, double longitude) {
		// The timestamp is 0 and the accuracy, altitude, bearing, speed and vertical accuracy are
		// all NaN. Code that reads these values must check for NaN.
		return new Location(0, latitude, longitude, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
	}

	/**
	 * Creates new location profile builder instance.
	 * The builder object stores all necessary location provider
	 * settings.
	 *
	 * @param   profile  Initial profile from one of the Profile_Xxxxxxx constants
	 * @return  New GLocationProfileBuilder instance
	 */
	public static GLocationProfileBuilder createLocationProfileBuilder(int profile) {
		return new LocationProfileBuilder(profile);
	}

	/**
	 * Creates a location provider instance.
	 *
	 * @param   context    Application context object.
	 * @return  New location provider instance.
	 */
	public static GLocationProvider createLocationProvider(Object context) {
		// The context is typed as Object for cross-platform signatures, but it must be an
		// android.content.Context or a ClassCastException is thrown.
		return HalFactory.createLocationProvider((Context)context);
	}

	/**
	 * Creates cross-platform Long object instance.
	 */
	public static Long createLong(long value) {
		// This always allocates a new object instead of the cached instances that Long.valueOf
		// returns.
		return new Long(value);
	}

	/**
	 * Creates extended primitive wrapper instances.
	 *
	 * @param   value  Value to wrap
	 * @return  New primitive instance
	 */
	public static GPrimitive createPrimitive() {
		return new Primitive();
	}
	public static GPrimitive createPrimitive(boolean value) {
		return new Primitive(value);
	}
	public static GPrimitive createPrimitive(int value) {
		return new Primitive(value);
	}
	public static GPrimitive createPrimitive(long value) {
		return new Primitive(value);
	}
	public static GPrimitive createPrimitive(double value) {
		return new Primitive(value);
	}
	public static GPrimitive createPrimitive(String value) {
		return new Primitive(value);
	}

	/**
	 * Creates a new Region instance.
	 *
	 * @param   latitude  Latitude in degrees
	 * @param   longitude Longitude in degrees
	 * @param   radius    Radius of region in meters
	 * @param   id        Unique identifier for this region
	 * @return  New GRegion instance
	 */
	public static GRegion createRegion(double latitude, double longitude, double radius, String id) {
		return LibFactory.createRegion(latitude, longitude, radius, id);
	}

	/**
	 * Creates a new storage instance.
	 *
	 * @param   context      Android context instance
	 * @param   key          Unique storage key
	 * @return  New storage instance.
	 */
	public static GStorageUnit createStorage(Object context, String key) {
		// The context must be an android.content.Context, or the cast throws.
		return LibFactory.createStorage((Context)context, key);
	}

	/**
	 * Creates string builder instance.
	 *
	 * @return  New string builder instance.
	 */
	public static StringBuilder createStringBuilder(int size) {
		return new StringBuilder(size);
	}

	/**
	 * Creates new extended vector instance.
	 *
	 * @return  New vector instance.
	 */
	public static GVector<Object> createVector() {
		return new GVector<Object>();
	}

	public static void enableSignalHandlers(boolean enable) {
		Debug.enableSignalHandlers(enable);
	}

	/**
	 * Returns operating system name.
	 *
	 * @return  Operating system name
	 */
	public static String getOsName() {
		return Platform.getOsName();
	}

	/**
	 * Creates new String instance.
	 *
	 * @param   value  Actual string value
	 * @return  New String instance, that contains passed values
	 */
	public static String createString(String value) { return value; }

	/**
	 * Returns true if signal handlers are currently enabled.
	 *
	 * @return true when signal handlers are enabled, false otherwise
	 */
	public static boolean areSignalHandlersEnabled(boolean enable) { return Debug.areSignalHandlersEnabled(); }
}
