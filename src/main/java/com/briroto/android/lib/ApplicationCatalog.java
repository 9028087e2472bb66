/*
 * Builds the list of target applications for the current OS. Each entry is a new ApplicationImpl
 * filled through its setters with a subtype, name, icon, install details and launch details.
 * buildApplicationList picks one of two fixed sets by the OS name that Platform reports. The icons
 * are created as cached images tied to the shared image cache.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Platform;

class ApplicationCatalog implements GCommon
{
    /**
     * Returns its argument unchanged, and every literal set below passes through it.
     */
    public static String identity(String raw)
    {
        return raw;
    }

    /**
     * Wraps the path in a CachedImage with a null second argument, then attaches the image cache
     * of the given object before returning it as a GImage.
     */
    public static GImage createImage(GBrirotoPrivate briroto, String path)
    {
        GImagePrivate ci = new CachedImage(path, null);
        ci.attachCache(briroto.getImageCache());
        return ci;
    }

    private static void addAndroidApps(GBrirotoPrivate briroto, GVector<GApplication> apps)
    {
        // iMessage app extension
        GApplicationPrivate extension = new ApplicationImpl();
        extension.setSubtype(identity("messagext"));
        extension.setName(identity("iMessage App Extension"));
        extension.setIcon(createImage(briroto, identity("http://cdn.briroto.cc/icons/imessage.png")));
        extension.setInstallScheme(null);
        extension.setInstallUri(null);
        extension.setLaunchMode(identity("none"));
        extension.setLaunchUri(null);
        apps.addElement(extension);
    }

    private static void addIosApps(GBrirotoPrivate briroto, GVector<GApplication> apps)
    {
        // iMessage app extension
        GApplicationPrivate extension = new ApplicationImpl();
        extension.setSubtype(identity("messagext"));
        extension.setName(identity("iMessage App Extension"));
        extension.setIcon(createImage(briroto, identity("http://cdn.briroto.cc/icons/imessage.png")));
        extension.setInstallScheme(null);
        extension.setInstallUri(null);
        extension.setLaunchMode(identity("none"));
        extension.setLaunchUri(null);
        apps.addElement(extension);

        // WhatsApp
        extension = new ApplicationImpl();
        extension.setSubtype(identity("whatsapp"));
        extension.setName(identity("WhatsApp Messenger"));
        extension.setIcon(createImage(briroto, identity("https://www.whatsappbrand.com/apple-icon-180x180.png")));
        extension.setInstallScheme(identity("whatsapp:"));
        extension.setInstallUri(null);
        extension.setLaunchMode(identity("uri"));
        extension.setLaunchUri(identity("whatsapp://send?text=%TEXT%"));
        apps.addElement(extension);
    }

    public static GVector<GApplication> buildApplicationList(GBrirotoPrivate briroto)
    {
        GVector<GApplication> apps = new GVector<GApplication>();
        String osName = Platform.getOsName();
        // Only the exact names ios and android fill the list, and any other name returns an empty
        // vector.
        if (osName.equals("ios"))
        {
            ApplicationCatalog.addIosApps(briroto, apps);
        }
        else if (osName.equals("android"))
        {
            ApplicationCatalog.addAndroidApps(briroto, apps);
        }
        return apps;
    }
}
