/*
 * init resolves the three Play services methods once; hasResult and getMostProbableActivity then
 * invoke them. Before a successful init, the Method fields are null, so the invoke calls throw.
 * That exception is caught, and the readers return false and null.
 */
package com.briroto.android.hal.gms.location;

import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Reads an activity recognition result from an update intent, by reflection.
 */
public class ActivityRecognitionResult
{
    public static boolean init()
    {
        try
        {
            Class<?> cls = Class.forName("com.google.android.gms.location.ActivityRecognitionResult");
            hasResultMethod = cls.getMethod("hasResult", Intent.class);
            extractResultMethod = cls.getMethod("extractResult", Intent.class);
            getMostProbableActivityMethod = cls.getMethod("getMostProbableActivity");
            return true;
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    public static boolean hasResult(Intent intent)
    {
        try
        {
            // hasResult is static, so it is invoked with a null receiver.
            return (Boolean)hasResultMethod.invoke(null, intent);
        }
        catch (Throwable t)
        {
        }
        return false;
    }

    /**
     * The most probable DetectedActivity of the intent's result, or null.
     */
    public static Object getMostProbableActivity(Intent intent)
    {
        try
        {
            Object result = extractResultMethod.invoke(null, intent);
            // Two steps: the static extractResult yields the result object, then
            // getMostProbableActivity is invoked on that instance.
            return (null == result) ? null : getMostProbableActivityMethod.invoke(result);
        }
        catch (Throwable t)
        {
        }
        return null;
    }

    private static Method hasResultMethod;
    private static Method extractResultMethod;
    private static Method getMostProbableActivityMethod;
}
