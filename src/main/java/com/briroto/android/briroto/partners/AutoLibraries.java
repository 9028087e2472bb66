/*
 * Keeps one process-wide list of IAutoLibrary implementations and passes calls on to them.
 * Libraries join through addLibrary, and BoschLibrary.create does this. Debug parking and option
 * reads go only to libraries whose getLink() is true. Driver distraction and the
 * inbuilt-distraction flag go to every registered library. getBooleanOption answers from the first
 * linked library, or from fixed defaults when none is linked.
 */
package com.briroto.android.briroto.partners;

import android.app.Activity;
import android.content.Context;

import java.util.Vector;

public class AutoLibraries
{
    public static int DRIVER_DISTRACTION_CODE = 1;
    public static int DRIVER_DISTRACTION_END_CAUSE_BACK = 1;
    public static int DRIVER_DISTRACTION_END_CAUSE_STATE = 0;

    private static AutoLibraries instance;

    /**
     * Registration order decides which linked library getBooleanOption asks first; adding the same
     * library twice stores it twice.
     */
    private Vector<IAutoLibrary> libraries = new Vector();

    public AutoLibraries()
    {
    }

    /**
     * Lazily creates the shared instance on the first call, so callers never get null.
     */
    public static AutoLibraries getInstance()
    {
        if(instance == null)
            instance = new AutoLibraries();
        return instance;
    }

    public void __dbg__setParking(boolean arg)
    {
        for(IAutoLibrary library : libraries)
            if(library.getLink())
            {
                library.__dbg__setParking(arg);
            }
    }

    public void addLibrary(IAutoLibrary library)
    {
        libraries.add(library);
    }

    public void doDriverDistraction(Activity activity, Context context)
    {
        for(IAutoLibrary library : libraries)
        {
            library.doDriverDistraction(activity, context);
        }
    }

    public boolean getBooleanOption(IAutoLibrary.AutoOption option)
    {
        for(IAutoLibrary library : libraries)
        {
            // Returns at the first linked library in registration order, so later linked libraries
            // are never asked.
            if(library.getLink())
                return library.getBooleanOption(option);
        }

        // Reached only when no library is linked: for example ALLOW_EXTERNAL_ACTIVITIES gives true
        // and DRIVER_DISTRACTION_ON_LINK gives false.
        switch(option)
        {
            case DRIVER_DISTRACTION_ON_LINK:
                return false;
            case ALLOW_BACK_OUT_OF_CAR_MODE:
            case ALLOW_EXTERNAL_ACTIVITIES:
                return true;
        }

        return false;
    }

    public void startAutoMode(Context context)
    {
    }

    public void useInbuiltDriverDistraction(boolean arg)
    {
        for(IAutoLibrary library : libraries)
            library.useInbuiltDriverDistraction(arg);
    }

}
