/*
 * Contract for a car-link library that AutoLibraries drives: it reports whether it is linked,
 * answers AutoOption queries, handles driver distraction and is started and stopped with a
 * Context.
 */
package com.briroto.android.briroto.partners;

import android.app.Activity;
import android.content.Context;

public interface IAutoLibrary
{
    void __dbg__setLink(boolean arg);

    void __dbg__setParking(boolean arg);

    void doDriverDistraction(Activity activity, Context context);

    boolean getBooleanOption(AutoOption option);

    boolean getLink();

    void start(Context context);

    void stop(Context context);

    void useInbuiltDriverDistraction(boolean arg);

    /**
     * Options read through getBooleanOption; AutoLibraries supplies the defaults when no library
     * is linked.
     */
    enum AutoOption
    {
        DRIVER_DISTRACTION_ON_LINK,
        ALLOW_BACK_OUT_OF_CAR_MODE,
        ALLOW_EXTERNAL_ACTIVITIES;
    }
}
