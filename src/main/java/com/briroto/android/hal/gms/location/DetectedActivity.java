/*
 * init resolves getType and getConfidence on the Play services class. The readers invoke them on
 * an activity object and fall back to -1 or 0 on any failure, including when init has not run.
 * toActivity then maps the raw type to the SDK code.
 */
package com.briroto.android.hal.gms.location;

import java.lang.reflect.Method;

/**
 * Reads a Play services DetectedActivity by reflection and maps its type to the SDK's activity
 * codes (0 unknown, 1 vehicle, 2 bicycle, 3 foot, 4 still, 5 tilting).
 */
public class DetectedActivity
{
    // Play services activity types.
    private static final int IN_VEHICLE = 0;
    private static final int ON_BICYCLE = 1;
    private static final int ON_FOOT = 2;
    private static final int STILL = 3;
    private static final int TILTING = 5;
    private static final int WALKING = 7;
    private static final int RUNNING = 8;

    public static boolean init()
    {
        try
        {
            Class<?> cls = Class.forName("com.google.android.gms.location.DetectedActivity");
            getTypeMethod = cls.getMethod("getType");
            getConfidenceMethod = cls.getMethod("getConfidence");
            return true;
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    /**
     * The Play services type, or -1 when it cannot be read.
     */
    public static int getType(Object activity)
    {
        try
        {
            // Any failure gives -1, which toActivity maps to 0 (unknown).
            return (Integer)getTypeMethod.invoke(activity);
        }
        catch (Throwable t)
        {
        }
        return -1;
    }

    public static int getConfidence(Object activity)
    {
        try
        {
            return (Integer)getConfidenceMethod.invoke(activity);
        }
        catch (Throwable t)
        {
        }
        // 0 when the confidence cannot be read.
        return 0;
    }

    public static int toActivity(int type)
    {
        // For example, WALKING (7) and RUNNING (8) both map to 3 (foot), like ON_FOOT; every type
        // not listed, including -1, maps to 0.
        switch (type)
        {
            case IN_VEHICLE:    return 1;
            case ON_BICYCLE:    return 2;
            case ON_FOOT:
            case WALKING:
            case RUNNING:       return 3;
            case STILL:         return 4;
            case TILTING:       return 5;
            default:            return 0;
        }
    }

    private static Method getTypeMethod;
    private static Method getConfidenceMethod;
}
