/*
 * Declares the SDK entry object: starting and stopping, account login and credentials, tickets and
 * invite codes, push-token registration, feature switches and one getter per manager. It extends
 * GEventSink itself, and several calls hand back a GEventSink rather than a plain result. Most
 * switches come as setter and getter, or enable and is, pairs.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GSmsProvider;

/**
 * Entry point of the SDK: lifecycle, account, tickets, push and the managers.
 */
public interface GBriroto extends GEventSink
{
    // Lifecycle
    public void start();
    public void stop();
    public boolean isStarted();
    /**
     * Unlike most setters here, setActive returns an int; isActive is its boolean query.
     */
    public int setActive(boolean active);
    public boolean isActive();
    public void verify();
    public void setHandler(GHandler handler);
    public GHandler getHandler();
    public long getTime();
    public boolean isFirstLaunch();
    public void showDebugView();
    /**
     * Takes two separate levels, one for internal logging and one for external logging.
     */
    public void overrideLoggingLevels(int internalLevel, int externalLevel);
    public void setRestoreHistory(boolean restore);
    public boolean isHistoryRestored();

    // Account
    public boolean login(GPrimitive profile);
    public boolean logout();
    public boolean hasUserAccount();
    /**
     * Returns an event sink instead of the boolean that login and logout return.
     */
    public GEventSink confirmAccount(String code, GPrimitive data);
    public String getAccessToken();
    public String getApiKey();
    public String getBaseUrl();
    public String getPrefix();
    public String getApiVersion();
    public String getApiVersionFull();

    // Tickets and invites
    public boolean sendTicket(GTicket ticket);
    public void requestTicket(GTicket ticket);
    public GTicket viewTicket(GUserTicket userTicket);
    public GEventSink decodeInvite(String code, int flags);
    /**
     * An overload of decodeInvite that also takes a GInvite, as openUrl does.
     */
    public GEventSink decodeInvite(String code, int flags, GInvite invite);
    public boolean openUrl(String url, int flags, GInvite invite);
    public GArray<String> extractInviteCodes(String text);
    public String cleanupInviteCode(String code);
    public boolean compareInviteCodes(String inviteCode1, String inviteCode2);
    public int getInviteAspect(String inviteCode);
    public GImage createInviteSnapshot(String inviteCode, GPrimitive properties, GPrimitive options);
    /**
     * Returns an int rather than a boolean, so more than two outcomes can be reported.
     */
    public int canDeviceSendSms();

    // Push notifications
    public void registerDeviceToken(String token);
    /**
     * Each push-token call has one overload without a type and one that names the token type.
     */
    public void registerDeviceToken(String type, String token);
    public void unregisterDeviceToken();
    public void unregisterDeviceToken(String type);
    public boolean hasValidDeviceToken();
    public boolean hasValidDeviceToken(String type);
    public void handleRemoteNotification(String payload);
    /**
     * An overload that passes an id along with the payload.
     */
    public void handleRemoteNotification(String payload, String id);
    public void enablePushEchoing(boolean enabled);
    public boolean isPushEchoingEbabled();
    public void enableXoANotifications(boolean enable);

    // Settings
    public void setBrand(String brand);
    public String getBrand();
    public void setEtaMode(int etaMode);
    public int getEtaMode();
    public void setSmsSendMode(int smsSendMode);
    public int getSmsSendMode();
    public void enableSmsScraping(boolean enabled);
    public boolean isSmsScrapingEnabled();
    public void allowSiblingTickets(boolean allow);
    public boolean areSiblingTicketsAllowed();
    public void enableInviteViewersTracking(boolean enabled);
    public boolean isInviteViewersTrackingEnabled();
    /**
     * The lookback is a long and pairs with getHistoryLookback.
     */
    public void setHistoryLookback(long lookback);
    public long getHistoryLookback();
    public void enableApplicationsManager(boolean enabled);
    public boolean isApplicationsManagerEnabled();
    /**
     * Looks up sinks by listener and returns them as a GArray.
     */
    public GArray<GEventSink> findSinks(GEventListener listener);

    // Managers
    public GApplicationsManager getApplicationsManager();
    public GBatteryManager getBatteryManager();
    public GCardManager getCardManager();
    public GChatManager getChatManager();
    public GConfig getConfig();
    public GConsentManager getConsentManager();
    public GCoreHealthCheck getCoreHealthCheck();
    public GCustomerPickupManager getCustomerPickupManager();
    public GDirectionsManager getDirectionsManager();
    public GFavoritesManager getFavoritesManager();
    public GGroupManager getGroupManager();
    public GHandoffManager getHandoffManager();
    public GHistoryManager getHistoryManager();
    public GLinkedAccountsManager getLinkedAccountsManager();
    public GLocationManager getLocationManager();
    public GNetworkManager getNetworkManager();
    public GPairingManager getPairingManager();
    public GPlaceSearchEngine getPlaceSearchEngine();
    public GPoiManager getPoiManager();
    /**
     * The only manager getter whose type comes from the hal package rather than api.
     */
    public GSmsProvider getSmsProvider();
    public GTriggersManager getTriggersManager();
    public GUserManager getUserManager();
}
