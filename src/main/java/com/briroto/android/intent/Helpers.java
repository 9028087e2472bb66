/*
 * Static helpers for reading extras and resolving intents. getStringArray accepts an extra stored
 * as a String array, a List or a single String, and returns null for anything else, for a null
 * bundle or for an empty key. isEmpty treats null like a zero-length string. isIntentAvailable is
 * true only when some default-category activity matches, and false if the lookup throws.
 */
package com.briroto.android.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class Helpers
{
    public static String[] getStringArray(final Bundle extras, final String key)
    {
        if (extras == null || isEmpty(key)) return null;
        final Object obj = extras.get(key);
        if (obj instanceof String[])
        {
            return (String[])obj;
        }

        if (obj instanceof List<?>)
        {
            try
            {
                // The cast is unchecked, so a non-String element such as 5 makes toArray throw,
                // and the method then returns null.
                final List<String> list = (List<String>)obj;
                return list.toArray(new String[list.size()]);
            }
            catch (final Throwable t)
            {
                // not our list
            }
        }

        if (obj instanceof String)
        {
            return new String[] { (String)obj };
        }

        return null;
    }

    public static boolean isEmpty(final String value)
    {
        return value == null || value.length() <= 0;
    }

    public static boolean isIntentAvailable(final Context context, final Intent intent)
    {
        boolean ret = false;
        try
        {
            final PackageManager packageManager = context.getPackageManager();
            final List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ret = resInfo.size() > 0;
        }
        catch (final Throwable t)
        {
            // ignore
        }
        return ret;
    }
}
