/*
 * Static wrappers around the MySpin server SDK singleton; each catches every Throwable, so SDK
 * failures never reach the caller. isConnected returns false on any failure. checkAutoMode
 * compares the SDK connection with AutoState's auto mode and, on a mismatch, pushes the connection
 * state through BoschLibrary.setLink. That call updates AutoState, BoschLibrary's own link flag as
 * read by AutoLibraries, and BoschExtension. The other methods register or remove focus-control
 * and geolocation vehicle-data listeners.
 */
package com.briroto.android.briroto.partners.bosch;

import android.app.Application;
import android.content.Context;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlListener;
import com.briroto.android.briroto.partners.AutoState;

public abstract class BoschUtils
{
    public static void checkAutoMode(Context context)
    {
        try
        {
            boolean isConnected = isConnected();
            // Creates AutoState with this context when none exists yet.
            AutoState autoState = AutoState.getInstance(context);
            // Compares against isAutoMode, not isLink: for example, when autoMode was set true
            // with no link and the SDK is disconnected, true != false, so setLink(false) runs and
            // also clears autoMode.
            if((autoState != null) && (autoState.isAutoMode() != isConnected) && (BoschLibrary.getInstance() != null))
            {
                BoschLibrary.getInstance().setLink(isConnected);
            }
        }
        catch (Throwable ignore) {}
    }

    public static boolean isConnected()
    {
        try
        {
            return MySpinServerSDK.sharedInstance().isConnected();
        }
        catch (Throwable ignore) {}
        return false;
    }

    public static void registerApplication(Application application, MySpinServerSDK.ConnectionStateListener listener)
    {
        try
        {
            MySpinServerSDK.sharedInstance().registerApplication(application);
            // Runs only after registerApplication succeeds; if that call throws, the listener is
            // never registered.
            MySpinServerSDK.sharedInstance().registerConnectionStateListener(listener);
        }
        catch (Throwable ignore) {}
    }

    public static void setFocusControlListener(MySpinFocusControlListener listener)
    {
        try
        {
            MySpinServerSDK.sharedInstance().setFocusControlListener(listener);
        }
        catch (Throwable ignore) {}
    }

    public static void setVehicleDataListener(VehicleDataListener listener)
    {
        try
        {
            // Subscribes to the geolocation NMEA key only.
            MySpinServerSDK.sharedInstance().registerVehicleDataListenerForKey(listener, MySpinVehicleDataKeys.VEHICLE_DATA_KEY_GEOLOCATION_NMEA);
        }
        catch (Throwable ignore) {}
    }

    public static void unsetFocusControlListener()
    {
        try
        {
            MySpinServerSDK.sharedInstance().removeFocusControlListener();
        }
        catch (Throwable ignore) {}
    }

    public static void unsetVehicleDataListener(VehicleDataListener listener)
    {
        try
        {
            MySpinServerSDK.sharedInstance().unregisterVehicleDataListener(listener);
        } catch (Throwable t) {}
    }
}
