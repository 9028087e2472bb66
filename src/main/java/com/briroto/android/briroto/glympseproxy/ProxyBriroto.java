/*
 * Stands in for the full GBrirotoPrivate platform object by handing a small core to real
 * collaborators and answering the rest with fixed values. The constructor captures a context
 * holder. start() then builds the handler, a CommonSink that backs every listener, context and
 * event method, the proxy user, history and handoff managers, and a ProxyConfig, and finally
 * starts the user manager. Because the listener, context and event calls go straight through to
 * that sink, they depend on start() having run. Most other accessors, toggles and actions return
 * null, false or 0, or return without effect.
 */
package com.briroto.android.briroto.glympseproxy;

import android.content.Context;

import com.briroto.android.api.GApplicationsManager;
import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GConfig;
import com.briroto.android.api.GConsentManager;
import com.briroto.android.api.GCoreHealthCheck;
import com.briroto.android.api.GCustomerPickupManager;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GPoiManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTriggersManager;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GSmsProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.GAvatarUploader;
import com.briroto.android.lib.GBatteryManagerPrivate;
import com.briroto.android.lib.GCardManagerPrivate;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GContentResolver;
import com.briroto.android.lib.GCorrectedTime;
import com.briroto.android.lib.GCustomerPickupManagerPrivate;
import com.briroto.android.lib.GDefaultMessagesManager;
import com.briroto.android.lib.GDiagnosticsManager;
import com.briroto.android.lib.GDirectionsManagerPrivate;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GHandlerManager;
import com.briroto.android.lib.GHistoryManagerPrivate;
import com.briroto.android.lib.GImageCache;
import com.briroto.android.lib.GImageCachePrivate;
import com.briroto.android.lib.GJobQueue;
import com.briroto.android.lib.GLinkedAccountsManagerPrivate;
import com.briroto.android.lib.GLocationManagerPrivate;
import com.briroto.android.lib.GMessageCenter;
import com.briroto.android.lib.GMessagesManager;
import com.briroto.android.lib.GNetworkManagerPrivate;
import com.briroto.android.lib.GNotificationCenter;
import com.briroto.android.lib.GPlacesManager;
import com.briroto.android.lib.GPoiManagerPrivate;
import com.briroto.android.lib.GRecipientsManager;
import com.briroto.android.lib.GServerPost;
import com.briroto.android.lib.GTicketProtocol;
import com.briroto.android.lib.GTriggersManagerPrivate;
import com.briroto.android.lib.GUserManagerPrivate;
import com.briroto.android.lib.GWifiManager;

import java.util.Enumeration;

/**
 * The expected lifecycle is construct, then start(), then optionally stop(). Only
 * getContextHolder() and the brand methods are usable before start(), since every other live
 * member reads a field that start() assigns.
 */
public class ProxyBriroto implements GBrirotoPrivate
{
    /**
     * Built once in the constructor, so it is the one collaborator available before start().
     * stop() does not clear it.
     */
    private GContextHolder contextHolder;
    /**
     * Null until start(), and every listener, context and event method dereferences it, so calling
     * them earlier throws NullPointerException. Each start() replaces it, dropping any listeners
     * and contexts registered on the previous instance.
     */
    private CommonSink sink;
    private ProxyUserManager userManager;
    private ProxyHistoryManager historyManager;
    private ProxyHandoffManager handoffManager;
    /**
     * Holds the value normalized by setBrand and stays null until setBrand is called.
     */
    private String brand;
    /**
     * A ProxyConfig created in start(). It is null before then.
     */
    private GConfig config;
    /**
     * Created through HalFactory in start() and exposed by getHandler(). It is null before then.
     */
    private GHandler handler;

    /**
     * Only the context holder is set here. The sink, managers, config and handler stay null until
     * start().
     */
    public ProxyBriroto(Context context)
    {
        // getApplicationContext() is used so the holder keeps the process-wide context rather than
        // whatever context was passed in, which may be a shorter-lived component such as an
        // Activity.
        contextHolder = HalFactory.createContextHolder(context.getApplicationContext());
    }

    /**
     * Registration is handled entirely by the CommonSink from start(). The boolean is whatever the
     * sink reports for this listener.
     */
    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    /**
     * Context entries are keyed by the long id and stored in the sink, so they last only as long
     * as the current sink does.
     */
    @Override
    public void associateContext(long id, Object context)
    {
        sink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id)
    {
        sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink contextOwner)
    {
        sink.deriveContext(contextOwner);
    }

    /**
     * Re-dispatches through the sink with Helpers.wrapThis(this), cast to GEventSink, as the
     * source argument. Listeners therefore receive this proxy in that wrapped form, along with the
     * originating briroto and the unchanged type and detail values.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail0, Object detail1)
    {
        sink.eventsOccurred((GEventSink) Helpers.wrapThis(this), briroto, type, detail0, detail1);
    }

    /**
     * The API key and the two version strings are not supplied by this proxy, so callers receive
     * null for each of them.
     */
    @Override
    public String getApiKey() {
        return null;
    }

    @Override
    public String getApiVersion() {
        return null;
    }

    @Override
    public String getApiVersionFull() {
        return null;
    }

    @Override
    public void setRemoteLoggingEnabled(boolean enable) {

    }

    @Override
    public void enableApplicationsManager(boolean en) {
        // noop
    }

    @Override
    public boolean isApplicationsManagerEnabled() {
        return false;
    }

    /**
     * The applications, consent, customer-pickup and battery managers are not provided here. Each
     * of these accessors gives null, whether or not start() has run.
     */
    @Override
    public GApplicationsManager getApplicationsManager() {
        return null;
    }

    @Override
    public GConsentManager getConsentManager() {
        return null;
    }

    @Override
    public GCustomerPickupManagerPrivate getCustomerPickupManagerPrivate() {
        return null;
    }

    @Override
    public GBatteryManagerPrivate getBatteryManagerPrivate() {
        return null;
    }

    /**
     * Returns null until setBrand has been called. After that it returns the normalized value, so
     * a brand set as "Acme" reads back as "acme".
     */
    @Override
    public String getBrand()
    {
        return brand;
    }

    /**
     * Lookups go to the current sink, so an id associated before a second start() is no longer
     * found afterward.
     */
    @Override
    public Object getContext(long id)
    {
        return sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public boolean hasContext(long id)
    {
        return sink.hasContext(id);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public GCardManagerPrivate getCardManagerPrivate() {
        return null;
    }

    @Override
    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate() {
        return null;
    }


    /**
     * Content resolution and corrected time are not provided, so both of these accessors give
     * null.
     */
    @Override
    public GContentResolver getContentResolver()
    {
        return null;
    }

    @Override
    public GCorrectedTime getCorrectedTime()
    {
        return null;
    }

    /**
     * Returns the ProxyHandoffManager created in start(), whose members record nothing and answer
     * false or null. Before start() the result is null.
     */
    @Override
    public GHandoffManager getHandoffManager() {
        return handoffManager;
    }

    /**
     * Returns the ProxyHistoryManager created in start(), whose getTickets() reads the active
     * tickets from RpcDatastore. Before start() the result is null.
     */
    @Override
    public GHistoryManager getHistoryManager()
    {
        return historyManager;
    }

    /**
     * Only the public history interface is served. This private-interface accessor gives null even
     * after start() has created the history manager.
     */
    @Override
    public GHistoryManagerPrivate getHistoryManagerPrivate() {
        return null;
    }

    /**
     * Returns the ProxyUserManager that start() creates and starts and that stop() stops. Before
     * start() the result is null.
     */
    @Override
    public GUserManager getUserManager()
    {
        return userManager;
    }

    /**
     * The private user-manager interface is not served, even though getUserManager() returns an
     * object after start().
     */
    @Override
    public GUserManagerPrivate getUserManagerPrivate() {
        return null;
    }

    /**
     * Non-empty brands are lowercased with the default locale, so "MyBrand" is stored as
     * "mybrand".
     */
    @Override
    public void setBrand(String brand)
    {
        // A value that Helpers.isEmpty treats as empty is stored exactly as given rather than
        // passed to toLowerCase.
        if(Helpers.isEmpty(brand)) {
            this.brand = brand;
        } else {
            this.brand = brand.toLowerCase();
        }
    }

    /**
     * Builds every collaborator that the live members depend on in one pass. Calling it again
     * replaces them all with new instances, so listeners and contexts held by the old sink are not
     * carried over, and the old user manager is not stopped here.
     */
    @Override
    public void start() {
        handler = HalFactory.createHandler();
        // The sink is labelled with Helpers.staticString("Briroto"). All listener and context
        // state for this proxy lives in this one object.
        sink = new CommonSink(Helpers.staticString("Briroto"));
        userManager = new ProxyUserManager();
        historyManager = new ProxyHistoryManager();
        handoffManager = new ProxyHandoffManager();

        config = new ProxyConfig();
        // Only the user manager is started, and it runs after every other field is assigned. The
        // history and handoff managers and the config are used as constructed.
        userManager.start();
    }

    /**
     * Stops only the user manager and clears no fields, so the sink, its listeners and the other
     * managers stay reachable afterward. It needs start() first, because userManager is null until
     * then.
     */
    @Override
    public void stop() {
        userManager.stop();
    }

    /**
     * Returns the ProxyConfig created in start(), or null before start(). The private config
     * interface below gives null in every case.
     */
    @Override
    public GConfig getConfig() {
        return config;
    }

    @Override
    public GConfigPrivate getConfigPrivate() {
        return null;
    }

    /**
     * From here on, most location, invite, account, ticket, SMS and device-token operations are
     * not carried out by this proxy. Setters and actions return without effect, and queries give
     * null, false or 0 regardless of their arguments.
     */
    @Override
    public void addLocation(GLocation location) {

    }

    @Override
    public void applyInitialProfile(String inviteCode,String extra) {

    }

    @Override
    public boolean areSiblingTicketsAllowed() {
        return false;
    }

    @Override
    public int canDeviceSendSms() {
        return 0;
    }

    @Override
    public String cleanupInviteCode(String a) {
        return null;
    }

    @Override
    public boolean compareInviteCodes(String a, String b) {
        return false;
    }

    @Override
    public GEventSink confirmAccount(String code, GPrimitive extra) {
        return null;
    }

    @Override
    public GImage createInviteSnapshot(String code, GPrimitive options, GPrimitive callback) {
        return null;
    }

    @Override
    public void declineLocation(GLocation location) {

    }

    @Override
    public GEventSink decodeInvite(String text, int options) {
        return null;
    }

    @Override
    public GEventSink decodeInvite(String text, int options, GInvite invite) {
        return null;
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public GPrimitive getAccountProfile() {
        return null;
    }

    /**
     * The server post, ticket protocol, diagnostics and triggers objects, and the private network,
     * image-cache, location and directions managers below, are not supplied. Each accessor gives
     * null.
     */
    @Override
    public GServerPost getServerPost() {
        return null;
    }

    @Override
    public GTicketProtocol getTicketProtocol() {
        return null;
    }

    @Override
    public GDiagnosticsManager getDiagnosticsManager() {
        return null;
    }

    @Override
    public GTriggersManagerPrivate getTriggersManagerPrivate() {
        return null;
    }

    @Override
    public GCustomerPickupManager getCustomerPickupManager() {
        return null;
    }

    @Override
    public GBatteryManager getBatteryManager() {
        return null;
    }

    @Override
    public GNetworkManagerPrivate getNetworkManagerPrivate() {
        return null;
    }

    @Override
    public GImageCache getImageCache() {
        return null;
    }

    @Override
    public GImageCachePrivate getImageCachePrivate() {
        return null;
    }

    @Override
    public GLocationManagerPrivate getLocationManagerPrivate() {
        return null;
    }

    @Override
    public GCoreHealthCheck getCoreHealthCheck() {
        return null;
    }

    @Override
    public GDirectionsManagerPrivate getDirectionsManagerPrivate() {
        return null;
    }

    @Override
    public GSmsProvider getSmsProvider() {
        return null;
    }

    @Override
    public int getSmsSendMode() {
        return 0;
    }

    @Override
    public long getCardActivityLookback() {
        return 0;
    }

    @Override
    public boolean getCardActivityLookbackEnabled() {
        return false;
    }

    /**
     * The Wi-Fi, card, linked-accounts and directions managers are likewise not supplied and come
     * back as null.
     */
    @Override
    public GWifiManager getWifiManager() {
        return null;
    }

    @Override
    public GCardManager getCardManager() {
        return null;
    }

    @Override
    public GLinkedAccountsManager getLinkedAccountsManager() {
        return null;
    }

    @Override
    public GDirectionsManager getDirectionsManager() {
        return null;
    }

    @Override
    public boolean hasUserAccount() {
        return false;
    }

    @Override
    public boolean hasValidDeviceToken() {
        return false;
    }

    @Override
    public boolean hasValidDeviceToken(String clientId) {
        return false;
    }

    @Override
    public GArray<String> extractInviteCodes(String text) {
        return null;
    }

    @Override
    public GArray<GEventSink> findSinks(GEventListener listener) {
        return null;
    }

    @Override
    public boolean isFirstLaunch() {
        return false;
    }

    @Override
    public boolean isSharingSiblings() {
        return false;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean login(GPrimitive json) {
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }

    @Override
    public void notifyTaskAgent(String action, String extra) {

    }

    @Override
    public boolean okToPost() {
        return false;
    }

    @Override
    public boolean openUrl(String text, int options, GInvite invite) {
        return false;
    }

    @Override
    public void overrideLoggingLevels(int type, int logLevel) {

    }

    @Override
    public void registerDeviceToken(String id) {

    }

    @Override
    public void registerDeviceToken(String type, String clientId) {

    }

    @Override
    public boolean sendTicket(GTicket ticket) {
        return false;
    }

    @Override
    public int setActive(boolean active) {
        return 0;
    }

    @Override
    public void setCardActivityLookback(long lookback) {

    }

    @Override
    public void setCardActivityLookbackEnabled(boolean en) {

    }

    @Override
    public void setRestoreHistory(boolean restore) {

    }

    @Override
    public void setSmsSendMode(int mode) {

    }

    @Override
    public void unregisterDeviceToken() {

    }

    @Override
    public void unregisterDeviceToken(String clientId) {

    }

    @Override
    public GTicket viewTicket(GUserTicket userTicket) {
        return null;
    }

    @Override
    public void allowSiblingTickets(boolean en) {

    }

    @Override
    public int getInviteAspect(String id) {
        return 0;
    }

    @Override
    public GTriggersManager getTriggersManager() {
        return null;
    }

    /**
     * The message center, notification center and both message managers are not provided, so each
     * of them comes back as null.
     */
    @Override
    public GMessageCenter getMessageCenter() {
        return null;
    }

    @Override
    public GNotificationCenter getNotificationCenter() {
        return null;
    }

    @Override
    public GMessagesManager getMessagesManager() {
        return null;
    }

    @Override
    public GDefaultMessagesManager getDefaultMessagesManager() {
        return null;
    }

    @Override
    public long getHistoryLookback() {
        return 0;
    }

    @Override
    public boolean isHistoryRestored() {
        return false;
    }

    @Override
    public GLocationManager getLocationManager() {
        return null;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void requestTicket(GTicket ticket) {

    }

    @Override
    public void handleRemoteNotification(String param) {

    }

    @Override
    public void handleRemoteNotification(String param1, String param2) {

    }

    @Override
    public GNetworkManager getNetworkManager() {
        return null;
    }

    @Override
    public void setHandler(GHandler handler)
    {

    }

    /**
     * Returns the handler HalFactory created in start(), or null if start() has not run yet.
     */
    @Override
    public GHandler getHandler()
    {
        return handler;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isSharing() {
        return false;
    }

    /**
     * The favorites, POI, place-search, places, recipients, handler-manager, group, pairing, chat
     * and job-queue accessors all give null, before and after start().
     */
    @Override
    public GFavoritesManager getFavoritesManager() {
        return null;
    }

    @Override
    public GPoiManager getPoiManager() {
        return null;
    }

    @Override
    public GPoiManagerPrivate getPoiManagerPrivate() {
        return null;
    }

    @Override
    public GPlaceSearchEngine getPlaceSearchEngine() {
        return null;
    }

    @Override
    public GPlacesManager getPlacesManager() {
        return null;
    }

    @Override
    public GRecipientsManager getRecipientsManager() {
        return null;
    }

    @Override
    public GHandlerManager getHandlerManager() {
        return null;
    }

    @Override
    public GGroupManager getGroupManager() {
        return null;
    }

    @Override
    public GPairingManager getPairingManager() {
        return null;
    }

    @Override
    public GChatManager getChatManager() {
        return null;
    }

    @Override
    public GJobQueue getJobQueue() {
        return null;
    }

    @Override
    public void setBuildName(String param) {

    }

    /**
     * Time, base URL and prefix are not tracked here. The time reads as 0 and both strings as
     * null.
     */
    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public String getBaseUrl() {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void enablePushEchoing(boolean enable) {

    }

    @Override
    public boolean isPushEchoingEbabled() {
        return false;
    }

    @Override
    public void enableInviteViewersTracking(boolean enable) {

    }

    @Override
    public boolean isInviteViewersTrackingEnabled() {
        return false;
    }

    @Override
    public GAvatarUploader getAvatarUploader() {
        return null;
    }

    @Override
    public void enableXoANotifications(boolean enable) {

    }

    @Override
    public void enableSmsScraping(boolean enable) {

    }

    @Override
    public boolean isSmsScrapingEnabled() {
        return false;
    }

    /**
     * Unlike the sink-backed members, this works immediately after construction, since the holder
     * is assigned in the constructor and never replaced.
     */
    @Override
    public GContextHolder getContextHolder() {
        return contextHolder;
    }

    @Override
    public void overrideDebugLoggingLevel(int level) {

    }

    @Override
    public void setEtaMode(int mode)
    {
    }

    @Override
    public int getEtaMode()
    {
        return 0;
    }

    @Override
    public void setHistoryLookback(long param) {

    }

    @Override
    public void showDebugView() {

    }

    @Override
    public int getDebugLoggingLevel() {
        return 0;
    }

    @Override
    public void startStopLocation() {

    }

    @Override
    public void verify() {

    }
}
