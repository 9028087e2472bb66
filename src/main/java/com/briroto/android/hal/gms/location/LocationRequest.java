/*
 * load runs while the class initializes. It resolves the Play services class and the factory and
 * setter methods, and create uses them to build and configure a request object. isSupported
 * reports whether load succeeded. create returns null on any failure, including when the methods
 * are unresolved.
 */
package com.briroto.android.hal.gms.location;

import java.lang.reflect.Method;

/**
 * Builds a Play services LocationRequest by reflection. _LocationRequest is resolved when this
 * class loads, so the clients can look up methods taking it; it stays null without Play services.
 */
public class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    /**
     * Static initializers run in textual order, so load() assigns the Method fields below before
     * their declarations are reached. Those declarations must stay without initializers, because
     * an "= null" there would overwrite what load set.
     */
    public static Class<?> _LocationRequest = load();

    private static Method createMethod;
    private static Method setIntervalMethod;
    private static Method setFastestIntervalMethod;
    private static Method setPriorityMethod;
    private static Method setSmallestDisplacementMethod;

    private static Class<?> load()
    {
        try
        {
            Class<?> cls = Class.forName("com.google.android.gms.location.LocationRequest");
            createMethod = cls.getMethod("create");
            setIntervalMethod = cls.getMethod("setInterval", Long.TYPE);
            setFastestIntervalMethod = cls.getMethod("setFastestInterval", Long.TYPE);
            setPriorityMethod = cls.getMethod("setPriority", Integer.TYPE);
            setSmallestDisplacementMethod = cls.getMethod("setSmallestDisplacement", Float.TYPE);
            return cls;
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static boolean isSupported()
    {
        return (null != _LocationRequest);
    }

    /**
     * Returns null when Play services is missing.
     */
    public static LocationRequest create(long intervalMillis, long fastestIntervalMillis, int priority, float smallestDisplacement)
    {
        try
        {
            // create is static and takes a null receiver. Each setter configures the same object
            // in place, and their return values are ignored.
            Object request = createMethod.invoke(null);
            setIntervalMethod.invoke(request, intervalMillis);
            setFastestIntervalMethod.invoke(request, fastestIntervalMillis);
            setPriorityMethod.invoke(request, priority);
            setSmallestDisplacementMethod.invoke(request, smallestDisplacement);
            return new LocationRequest(request);
        }
        catch (Throwable t)
        {
            // Without Play services createMethod is null; the resulting exception lands here and
            // the caller gets null.
            return null;
        }
    }

    protected LocationRequest(Object request)
    {
        this.request = request;
    }

    /**
     * The Play services LocationRequest object.
     */
    public Object getRequest()
    {
        return request;
    }

    private Object request;
}
