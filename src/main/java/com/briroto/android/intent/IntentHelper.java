package com.briroto.android.intent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.briroto.android.briroto.G;

/**
 * Package lookups done through the package manager of the context returned by G.get().
 */
public class IntentHelper
{
    /**
     * Returns a drawable representing an application for the package specified,
     * or <code>null</code> if this package does not exist.
     *
     * <p>To get the friendly name of an application for the icon, use
     * {@link #getApplicationName(String)}.</p>
     *
     * @param packageName The name of the package representing an application
     *
     * @return an application package drawable
     * @see #getApplicationName(String)
     */
    public static Drawable getApplicationIcon(final String packageName)
    {
        Drawable icon = null;
        // Unknown or empty package names give null without asking for the icon.
        if (isValidPackageName(packageName))
        {
            try
            {
                final PackageManager packageManager = G.get().getPackageManager();
                icon = packageManager.getApplicationIcon(packageName);
            }
            catch (final Exception ex)
            {
                // ignore
            }
        }
        return icon;
    }

    /**
     * Returns the friendly name of an application for the package specified,
     * or <code>null</code> if this package does not exist.
     *
     * <p>To get an application drawable for the icon, use
     * {@link #getApplicationIcon(String)}.</p>
     *
     * @param packageName The name of the package representing an application
     *
     * @return the friendly name of an application package
     * @see #getApplicationIcon(String)
     */
    public static String getApplicationName(final String packageName)
    {
        String name = null;
        if (isValidPackageName(packageName))
        {
            // NameNotFoundException is the only exception caught here; validity was already
            // checked, so this covers a package removed in between.
            final Context applicationContext = G.get().getApplicationContext();
            final PackageManager packageManager = applicationContext.getPackageManager();
            try
            {
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                final CharSequence charSequenceName = packageManager.getApplicationLabel(applicationInfo);
                if (charSequenceName != null)
                {
                    name = charSequenceName.toString();
                }
            }
            catch (final PackageManager.NameNotFoundException ex)
            {
                // ignore
            }
        }
        return name;
    }

    /**
     * Returns a boolean indicating if the specified package name is valid or not.
     *
     * @param packageName The name of the package representing an application
     *
     * @return a boolean indicating if the specified package name is valid or not.
     */
    public static boolean isValidPackageName(final String packageName)
    {
        boolean isValid = false;
        if (!TextUtils.isEmpty(packageName))
        {
            try
            {
                final PackageManager packageManager = G.get().getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                isValid = packageInfo != null;
            }
            catch (final Throwable t)
            {
                isValid = false;
            }
        }
        return isValid;
    }
}
