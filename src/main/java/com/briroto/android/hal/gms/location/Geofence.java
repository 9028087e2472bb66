/*
 * init resolves the Play services Geofence class, its Builder and the builder's setters. create
 * drives that builder and wraps the built object, and self hands the raw object to the clients.
 * Both create and getRequestId run init lazily when their methods are not yet resolved, so calling
 * init up front is optional.
 */
package com.briroto.android.hal.gms.location;

import java.lang.reflect.Method;

/**
 * Wraps a Play services Geofence held as a plain Object.
 */
public class Geofence
{
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    public static boolean init()
    {
        try
        {
            Class<?> cls = Class.forName("com.google.android.gms.location.Geofence");
            getRequestIdMethod = cls.getMethod("getRequestId");
            builderClass = Class.forName("com.google.android.gms.location.Geofence$Builder");
            setRequestIdMethod = builderClass.getMethod("setRequestId", String.class);
            setCircularRegionMethod = builderClass.getMethod("setCircularRegion", Double.TYPE, Double.TYPE, Float.TYPE);
            setExpirationDurationMethod = builderClass.getMethod("setExpirationDuration", Long.TYPE);
            setTransitionTypesMethod = builderClass.getMethod("setTransitionTypes", Integer.TYPE);
            buildMethod = builderClass.getMethod("build");
            return true;
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    /**
     * Builds a circular geofence; null when Play services is missing.
     */
    public static Geofence create(String requestId, double latitude, double longitude, float radius, long expirationMillis, int transitions)
    {
        try
        {
            // Lazy init is keyed on builderClass. While Play services is missing it stays null, so
            // each call tries init again and returns null.
            if ((null == builderClass) && !init())
            {
                return null;
            }
            // A fresh Builder is made through its public no-arg constructor for each geofence.
            Object builder = builderClass.getConstructor().newInstance();
            setRequestIdMethod.invoke(builder, requestId);
            // The arguments are boxed here and unboxed by invoke to match the (double, double,
            // float) signature.
            setCircularRegionMethod.invoke(builder, latitude, longitude, radius);
            // NEVER_EXPIRE (-1) can be passed here for a geofence without a time limit.
            setExpirationDurationMethod.invoke(builder, expirationMillis);
            setTransitionTypesMethod.invoke(builder, transitions);
            // Only the built Play services object is kept; the builder is discarded.
            return new Geofence(buildMethod.invoke(builder));
        }
        catch (Throwable t)
        {
        }
        return null;
    }

    public Geofence(Object geofence)
    {
        this.geofence = geofence;
    }

    public Object self()
    {
        return geofence;
    }

    public String getRequestId()
    {
        try
        {
            // A wrapped geofence can come from an event before any create, so this path also
            // initializes lazily.
            if ((null == getRequestIdMethod) && !init())
            {
                return null;
            }
            return (String)getRequestIdMethod.invoke(geofence);
        }
        catch (Throwable t)
        {
        }
        return null;
    }

    private static Method getRequestIdMethod;
    private static Class<?> builderClass;
    private static Method setRequestIdMethod;
    private static Method setCircularRegionMethod;
    private static Method setExpirationDurationMethod;
    private static Method setTransitionTypesMethod;
    private static Method buildMethod;

    /**
     * The raw Play services object. If it is null, invoke throws and getRequestId returns null.
     */
    private Object geofence;
}
