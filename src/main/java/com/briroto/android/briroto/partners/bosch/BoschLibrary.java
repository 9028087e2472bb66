/*
 * Holds the Bosch link flag in a lazily created singleton that is registered with AutoLibraries.
 * create adds the singleton to AutoLibraries and returns it, so each call adds another entry.
 * setLink stores the flag and forwards it to AutoState, which broadcasts it, and to
 * BoschExtension, which notifies its listener. Locations go to the shared BoschLocationManager.
 */
package com.briroto.android.briroto.partners.bosch;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary;

public class BoschLibrary implements IAutoLibrary
{
    private static BoschLibrary instance;

    private BoschLocationManager locationManager;

    private boolean linked;

    private BoschLibrary()
    {
        // Shares the location buffer with every other caller of BoschLocationManager.getInstance.
        locationManager = BoschLocationManager.getInstance();
    }

    public static BoschLibrary create()
    {
        AutoLibraries.getInstance().addLibrary(getInstance());
        return getInstance();
    }

    public static BoschLibrary getInstance()
    {
        if(instance == null)
            instance = new BoschLibrary();
        return instance;
    }

    public void addLocation(Location location)
    {
        locationManager.addLocation(location);
    }

    public boolean getLink()
    {
        return linked;
    }

    @Override
    public void __dbg__setLink(boolean arg)
    {
    }

    @Override
    public void __dbg__setParking(boolean arg)
    {
    }

    @Override
    public void doDriverDistraction(Activity activity, Context context)
    {
    }

    @Override
    public boolean getBooleanOption(AutoOption option)
    {
        // Returns false for every option, so while this library is linked AutoLibraries reports
        // false for all three, including the two that default to true.
        return false;
    }

    public void setLink(boolean enabled)
    {
        linked = enabled;

        // Both targets are checked for null because either singleton may not exist yet;
        // AutoState.setLink(false) also clears its auto-mode flag.
        if(AutoState.getInstance() != null)
            AutoState.getInstance().setLink(enabled);

        if(BoschExtension.getInstance() != null)
            BoschExtension.getInstance().setLink(enabled);
    }

    @Override
    public void start(Context context)
    {
    }

    @Override
    public void stop(Context context)
    {
    }

    @Override
    public void useInbuiltDriverDistraction(boolean arg)
    {
    }

}
