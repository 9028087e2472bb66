/*
 * Registers the partner extensions with the given manager: a Bosch extension first, then a
 * DrabeFen extension, both built with the same context.
 */
package com.briroto.android.briroto.partners;

import android.content.Context;

import com.briroto.android.briroto.partners.bosch.BoschExtension;
import com.briroto.android.briroto.partners.drabefen.DrabeFenExtension;
import com.briroto.android.lib.GExtensionManager;

public class ExtensionRegistry
{
    public static void registerExtensions(Context context, GExtensionManager extensionManager)
    {
        // Constructing BoschExtension also sets its static instance and tries to create and
        // register BoschLibrary.
        extensionManager.add(new BoschExtension(context));
        extensionManager.add(new DrabeFenExtension(context));
    }
}
