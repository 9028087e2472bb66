/*
 * Holds the Android Context and resource gateway handed to the rest of the library, and offers
 * static checks against this app's own manifest. The constructor also records a process-wide
 * context that static callers fall back on through rememberContext and getAppContext. The verify
 * methods turn a missing permission or service into a BrirotoException at setup time.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.pathsense.ProximityProviderPathSense;

import java.util.List;

class HalContext implements GContextHolder
{
    //===== Members ==========================

    private Context             context;
    private GResourceGateway    resourceGateway;

    /**
     * Shared by every instance; the constructor always overwrites it, while rememberContext only
     * fills it when it is empty.
     */
    private static Context appContext = null;

    //===== Methods ==========================

    public HalContext(Context context)
    {
        this.context = context;
        this.resourceGateway = new NotificationResourceGateway();
        appContext = context;

        // Both init calls run on every construction, after appContext has been set.
        GooglePlayServicesUtil.init();
        ProximityProviderPathSense.init();
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public GResourceGateway getResourceGateway()
    {
        return this.resourceGateway;
    }

    @Override
    public void setContext(Context context)
    {
        // Null is ignored so the holder keeps its last working context; the gateway setter follows
        // the same rule.
        if (context == null) { return; }
        this.context = context;
    }

    @Override
    public void setResourceGateway(GResourceGateway resourceGateway)
    {
        if (resourceGateway == null) { return; }
        this.resourceGateway = resourceGateway;
    }

    @Override
    public void verifyFullConfiguration(@SuppressWarnings("unused") GBriroto briroto)
    {
        // Throws BrirotoException, so a missing INTERNET permission fails at setup rather than at
        // first network use.
        requirePermission("android.permission.INTERNET");
    }

    @Override
    public void verifyLiteConfiguration(@SuppressWarnings("unused") GBriroto briroto)
    {
        // Fails when BrirotoService is not declared in this app's manifest, as judged by
        // hasService.
        requireService(BrirotoService.class);
    }

    private void requirePermission(String permissionName)
    {
        if (!hasPermission(this.context, permissionName))
        {
            throw new BrirotoException("Missing required manifest permission: " + permissionName);
        }
    }

    private void requireService(Class<?> cls)
    {
        if (!hasService(this.context, cls))
        {
            throw new BrirotoException("Missing required manifest service: " + cls.getName());
        }
    }

    /**
     * Returns the given context when it is non-null, storing it only if none is held yet; with
     * null it returns the stored one, which may itself be null. Example: rememberContext(a) then
     * rememberContext(null) returns a.
     */
    public static Context rememberContext(Context context)
    {
        if (context != null)
        {
            if (appContext == null)
            {
                appContext = context;
            }
            return context;
        }
        else
        {
            return appContext;
        }
    }

    public static boolean hasPermission(Context context, String permissionName)
    {
        PackageManager pm = context.getPackageManager();
        // The check is against the permissions granted to this app's own package name.
        return (pm.checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasService(Context context, Class<?> cls)
    {
        boolean hasService = false;

        if (cls == null)
        {
            return false;
        }

        // An explicit intent for cls, limited to this package, so only a service that this app
        // declares counts; MATCH_DEFAULT_ONLY is passed as the query flag.
        Intent intent = new Intent(context, cls);
        intent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> serviceInfos = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (serviceInfos.size() > 0)
        {
            hasService = true;
        }

        return hasService;
    }

    public static boolean hasReceiver(Context context, String actionName, String cls)
    {
        List<ResolveInfo> resolveInfos = queryReceivers(context, actionName);

        if (resolveInfos != null)
        {
            for(ResolveInfo info : resolveInfos)
            {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null)
                {
                    String name = activityInfo.name;
                    // cls must equal the receiver's full class name as held in activityInfo.name;
                    // the first exact match returns true.
                    if (name != null && name.equals(cls))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static List<ResolveInfo> queryReceivers(Context context, String actionName)
    {
        Intent intent = new Intent(actionName, null);
        intent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryBroadcastReceivers(intent, 0);
    }

    /**
     * Null until a HalContext is built or rememberContext receives a non-null context.
     */
    public static Context getAppContext()
    {
        return appContext;
    }
}
