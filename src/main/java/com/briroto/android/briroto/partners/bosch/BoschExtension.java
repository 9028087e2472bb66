/*
 * Adapts the Bosch car link to the GExtension interface. Construction stores the newest instance
 * in a static field and tries to create BoschLibrary, ignoring any Throwable. start keeps the host
 * and listener and starts the library; stop stops the library and drops the listener.
 * BoschLibrary.setLink calls setLink here, which reports link changes to the listener as activated
 * or deactivated.
 */
package com.briroto.android.briroto.partners.bosch;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

public class BoschExtension implements GExtension
{
    private static BoschExtension instance;
    private Context context;

    private boolean linked;

    private GExtensionListener listener;
    private GBriroto briroto;

    private BoschLibrary library;

    public BoschExtension(Context context)
    {
        this.context = context;
        // Each construction overwrites the static field, so getInstance returns the most recently
        // built extension.
        BoschExtension.instance = this;

        try
        {
            library = BoschLibrary.create();
        }
        catch(Throwable ignore) {}
    }

    // Singleton.
    public static BoschExtension getInstance()
    {
        return instance;
    }

    public void setLink(boolean enabled)
    {
        // Only a change notifies, so repeated setLink(true) calls fire activated once; start must
        // have set the listener first.
        if(enabled != linked)
        {
            linked = enabled;
            if(linked)
                listener.activated(this);
            else
                listener.deactivated(this);
        }
    }

    // GExtension.
    public String getBrand()
    {
        return "bosch";
    }

    public String getName()
    {
        return "Bosch";
    }

    public void setActive(boolean arg)
    {
    }

    public void start(GBriroto briroto, GExtensionListener listener)
    {
        this.briroto = briroto;
        this.listener = listener;

        library.start(context);
    }

    public void stop()
    {
        library.stop(context);

        listener = null;
    }
}
