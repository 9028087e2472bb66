/*
 * Gives library code the internal view of the main instance. It extends the partner interface with
 * getters for internal services and managers, plus controls for accounts, sharing, location,
 * logging and card activity. Several other private interfaces in this package take an instance of
 * this type in their start methods.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

/**
 * INTERNAL INTERFACE: library-internal extensions of GBriroto.
 */
public interface GBrirotoPrivate extends GBrirotoPartner
{
    //  Services
    //--------------------------------------------------------------------------
    public GCorrectedTime           getCorrectedTime();
    public GNetworkManagerPrivate   getNetworkManagerPrivate();
    public GConfigPrivate           getConfigPrivate();
    public GTriggersManagerPrivate  getTriggersManagerPrivate();

    //  Managers
    //--------------------------------------------------------------------------
    public GNotificationCenter      getNotificationCenter();
    public GMessageCenter           getMessageCenter();
    public GHandlerManager          getHandlerManager();
    public GServerPost              getServerPost();    
    public GLocationManagerPrivate  getLocationManagerPrivate();
    public GTicketProtocol          getTicketProtocol();
    public GHistoryManagerPrivate   getHistoryManagerPrivate();
    public GUserManagerPrivate      getUserManagerPrivate();
    public GPoiManagerPrivate       getPoiManagerPrivate();
    public GContentResolver         getContentResolver();
    public GAvatarUploader          getAvatarUploader();
    public GBatteryManagerPrivate   getBatteryManagerPrivate();
    public GWifiManager             getWifiManager();
    public GJobQueue                getJobQueue();
    public GImageCachePrivate       getImageCachePrivate();
    public GDirectionsManagerPrivate   getDirectionsManagerPrivate();
    public GCardManagerPrivate      getCardManagerPrivate();
    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate();
    public GCustomerPickupManagerPrivate getCustomerPickupManagerPrivate();

    /**
     * setBuildName takes a plain string; GConfigPrivate.load also receives a build name, together
     * with a version and a server URL.
     */
    public void                     setBuildName(String name);
    public boolean                  isSharing();
    public boolean                  okToPost();
    public boolean                  isSharingSiblings();
    public void                     onLowMemory();
    public void                     addLocation(GLocation location);
    public GPrimitive               getAccountProfile();
    public void                     startStopLocation();
    /**
     * The lookback interval and its enabled flag are separate getter and setter pairs, so a caller
     * can change the interval without turning the lookback on or off.
     */
    public long                     getCardActivityLookback();
    public void                     setCardActivityLookback(long interval);
    public boolean                  getCardActivityLookbackEnabled();
    public void                     setCardActivityLookbackEnabled(boolean enabled);
    public void                     setRemoteLoggingEnabled(boolean enabled);
    public void                     notifyTaskAgent(String name, String param);
    
    /**
     * declineLocation is declared apart from the other members and takes the same GLocation type
     * that addLocation accepts.
     */
    public void declineLocation(GLocation location);
}
