package com.briroto.android.briroto.partners;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briroto.android.hal.Reflection;

/**
 * Holds link, parking and auto mode state and announces changes through local broadcasts.
 */
public class AutoState {

    /** Local Broadcast message when the link state changes that can be received. **/
    public static final String AUTOSTATE_LINK_CHANGED = "AutoStateLinkChanged";
    /** Local Broadcast message when the parking state changes that can be received. **/
    public static final String AUTOSTATE_PARKING_CHANGED = "AutoStateParkingChanged";
    /** Extra value containing the current link state as bool when AUTOSTATE_LINK_CHANGED is received. **/
    public static final String AUTOSTATE_LINK_STATE = "AutoStateLinkState";
    /** Extra value containing the current parking state as bool when AUTOSTATE_PARKING_CHANGED is received. **/
    public static final String AUTOSTATE_PARKING_STATE = "AutoStateParkingState";

    private static AutoState instance;

    private Context context = null;
    /**
     * Parking starts true and link starts false until a partner reports otherwise.
     */
    private boolean parking = true;
    private boolean link = false;
    private boolean autoMode = false;

    public AutoState(Context context)
    {
        this.context = context;
    }

    /**
     * Replaces any existing instance, so state held by the previous one is lost.
     */
    public static AutoState createInstance(Context context)
    {
        instance = new AutoState(context);
        return instance;
    }

    /**
     * Returns null until createInstance or getInstance(Context) has run.
     */
    public static AutoState getInstance()
    {
        return instance;
    }

    public static void localBroadcast(Context context, String message)
    {
        Intent intent = new Intent(message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Auto mode is on while linked or when explicitly enabled.
    public boolean isAutoMode()
    {
        return link || autoMode;
    }

    // 3 is the car UI mode type.
    public boolean isCarMode(Context context)
    {
        return 3 == Reflection._UiModeManager.getCurrentModeType(context);
    }

    public boolean isLink()
    {
        return link;
    }

    public boolean isParking()
    {
        return parking;
    }

    public void setAutoMode(boolean enabled)
    {
        autoMode = enabled;
    }

    /**
     * Dropping the link also clears the explicit auto mode, so isAutoMode becomes false.
     */
    public void setLink(boolean enabled)
    {
        link = enabled;
        if(!link)
            autoMode = false;

        // The broadcast is sent on every call, even when the value has not changed.
        Intent intent = new Intent(AUTOSTATE_LINK_CHANGED);
        intent.putExtra(AUTOSTATE_LINK_STATE, enabled);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setParking(boolean enabled)
    {
        parking = enabled;

        Intent intent = new Intent(AUTOSTATE_PARKING_CHANGED);
        intent.putExtra(AUTOSTATE_PARKING_STATE, enabled);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Creates the instance on first use; later calls ignore the passed context.
     */
    public static AutoState getInstance(Context context)
    {
        if(instance == null)
        {
            return createInstance(context);
        }

        return instance;
    }

}
