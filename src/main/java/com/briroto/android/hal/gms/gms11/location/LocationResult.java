/*
 * Reads a Play Services LocationResult out of an update intent by reflection. init resolves the
 * class and its extractResult, getLocations and getLastLocation methods. After that, extractResult
 * turns a delivered intent into an opaque result object, which the two getters take to return the
 * newest Location or the full list. Each call returns null when the method was not resolved or the
 * invocation or cast fails.
 */
package com.briroto.android.hal.gms.gms11.location;

import android.content.Intent;
import android.location.Location;

import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("unused")
public class LocationResult {
    public static Class<?> locationResultClass;              // com.google.android.gms.location.LocationResult
    private static Method extractResultMethod;          // com.google.android.gms.location.LocationResult.extractResult()
    private static Method getLastLocationMethod;        // com.google.android.gms.location.LocationResult.getLastLocation()
    private static Method getLocationsMethod;           // com.google.android.gms.location.LocationResult.getLocations()

    public static Object extractResult(Intent intent) {
        try {
            // extractResult is static, so invoke ignores the class object passed as receiver.
            return extractResultMethod.invoke(locationResultClass, intent);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static Location getLastLocation(Object result) {
        try {
            return (Location) getLastLocationMethod.invoke(result);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static List<Location> getLocations(Object result) {
        try {
            // Unchecked cast: the element type of the returned list is not verified here.
            return (List<Location>)getLocationsMethod.invoke(result);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static boolean init() {
        try {
            locationResultClass = Class.forName("com.google.android.gms.location.LocationResult");
            extractResultMethod = locationResultClass.getMethod("extractResult", Intent.class);
            getLocationsMethod = locationResultClass.getMethod("getLocations");
            getLastLocationMethod = locationResultClass.getMethod("getLastLocation");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
