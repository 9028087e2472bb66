/*
 * Acts as the central hub of the library: it owns the configuration, server post, event sink,
 * handler and a set of managers, and hands them out through getters, most of which create their
 * manager lazily and start it at once only when start() has already run. The constructor builds
 * the objects other code needs early and loads the config. start() checks that a base URL and API
 * key exist, flags the library as started, brings up the platform objects and the fixed and
 * already created managers, then authenticates the server post. setActive() keeps a reference
 * count and, through applyActiveState(), pushes the active flag to every manager and may trigger a
 * post. Location updates flow from addLocation() through isSharing() into the server post and user
 * manager, while openUrl() and decodeInvite() parse links and invite codes and report the results
 * as events; stop() tears everything down on the main thread.
 */
package com.briroto.android.lib;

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
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GServiceWrapper;
import com.briroto.android.hal.GSmsProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Nearly every entry point checks _started or _initialized first. start() sets both flags
 * together, but stop() clears only _started, so after stop() the getters gated on _initialized
 * still return managers while those gated on _started return null. start() also returns early once
 * _initialized is set, so it has effect at most once per instance.
 */
class BrirotoImpl implements GBrirotoPrivate {
    /**
     * Queued by stop() when it is called off the main thread, so that the public stop() runs again
     * on the handler's thread and does the teardown there.
     */
    private static class StopTask implements Runnable {
        private GBriroto _briroto;

        public StopTask(GBriroto briroto) {
            _briroto = briroto;
        }

        @Override
        public void run() {
            _briroto.stop();
        }
    }

    /**
     * Delayed task that setActive() queues in background mode 2 to postpone going inactive;
     * setActive() cancels it if a new activation arrives first.
     */
    private static class DeactivateTask implements Runnable {
        private BrirotoImpl _briroto;

        public DeactivateTask(BrirotoImpl briroto) {
            _briroto = briroto;
        }

        @Override
        public void run() {
            // Skips deactivation when the library is no longer started, since stop() has already
            // taken over the shutdown.
            if (!_briroto._started) {
                return;
            }
            // Clears the pending marker before deactivating, so setActive() no longer sees a
            // queued deactivation and can queue a new one later.
            _briroto._pendingDeactivation = null;
            _briroto.applyActiveState(false);
        }
    }

    /**
     * Dispatches library-level events to listeners and also stores context objects under long keys
     * for the associate/get/clear context methods.
     */
    private CommonSink _eventSink;
    private GContextHolder _contextHolder;
    /**
     * Supplies the time used to stamp locations and returned by getTime(); applyActiveState()
     * notifies it of every active-state change.
     */
    private GCorrectedTime _correctedTime;
    private GHandler _handler;
    private GDiagnosticsManager _diagnosticsManager;
    private GMessageCenter _messageCenter;
    private GConfigPrivate _config;
    private GServerPost _serverPost;
    private GServiceWrapper _serviceWrapper;
    private GGroupManagerPrivate _groupManager;
    private GFavoritesManagerPrivate _favoritesManager;
    private GRecipientsManager _recipientsManager;
    private GMessagesManager _messagesManager;
    private GDefaultMessagesManager _defaultMessagesManager;
    private GDirectionsManagerPrivate _directionsManager;
    private GPlacesManager _placesManager;
    private GPlaceSearchEnginePrivate _placeSearchEngine;
    private GUserManagerPrivate _userManager;
    private GLocationManagerPrivate _locationManager;
    private GHistoryManagerPrivate _historyManager;
    private GCardManagerPrivate _cardManager;
    private GPoiManagerPrivate _poiManager;
    private GCustomerPickupManagerPrivate _customerPickupManager;
    private GChatManagerPrivate _chatManager;
    private GNetworkManagerPrivate _networkManager;
    private GImageCachePrivate _imageCache;
    private GNotificationCenter _notificationCenter;
    private GJobQueue _jobQueue;
    private GSmsProvider _smsProvider;
    private GWifiManager _wifiManager;
    private GTicketProtocol _ticketProtocol;
    private GLinkedAccountsManagerPrivate _linkedAccountsManager;
    private GAvatarUploader _avatarUploader;
    /**
     * Non-null only while a DeactivateTask is waiting on _handler; setActive() and stop() cancel
     * it and clear this field.
     */
    private Runnable _pendingDeactivation;
    private GPairingManagerPrivate _pairingManager;
    private GHandlerManager _handlerManager;
    private GApplicationsManagerPrivate _applicationsManager;
    private GContentResolver _contentResolver;
    private GCoreHealthCheckPrivate _coreHealthCheck;
    private GBatteryManagerPrivate _batteryManager;
    private GHandoffManagerPrivate _handoffManager;
    private GTriggersManagerPrivate _triggersManager;
    private GConsentManagerPrivate _consentManager;
    private String _baseUrl;
    private String _apiKey;
    private String _prefix;
    /**
     * Number of setActive(true) calls minus setActive(false) calls since start(), clamped at zero;
     * the library goes active when it rises above zero.
     */
    private int _activeReferences;
    /**
     * Holds 1, 2 or 3; setSmsSendMode() accepts 2 only when canDeviceSendSms() does not return 3.
     */
    private int _smsSendMode;
    /**
     * When this equals 2 and the library is started, setEtaMode() turns ETA on in the directions
     * manager; any other value turns it off.
     */
    private int _etaMode;
    /**
     * Either -1 or a non-negative value, because setHistoryLookback() ignores every other negative
     * number.
     */
    private long _historyLookback;
    /**
     * Starts at 86400000 and setCardActivityLookback() only replaces it with non-negative values.
     */
    private long _cardActivityLookback;
    private boolean _cardActivityLookbackEnabled;
    private boolean _smsScrapingEnabled;
    private boolean _siblingTicketsAllowed;
    private boolean _inviteViewersTrackingEnabled;
    private boolean _pushEchoingEnabled;
    private boolean _applicationsManagerEnabled;
    private boolean _historyRestored;
    private boolean _active;
    private boolean _started;
    private boolean _initialized;
    /**
     * Last result seen by isSharing(); kept so the sharing event fires only when the result
     * changes, not on every call.
     */
    private boolean _sharingState;
    private String _brand;
    /**
     * Profile remembered by login() before start(); getAccountProfile() hands it back unchanged.
     */
    private GPrimitive _accountProfile;

    /**
     * Sets the defaults, brings up debug logging and the diagnostics registry before anything
     * else, then creates the objects other code depends on before start(): handler, time
     * corrector, event sink, service wrapper, config, server post and the managers that start()
     * later starts without a null check.
     */
    public BrirotoImpl(GContextHolder contextHolder, String baseUrl, String apiKey, String prefix) {
        Debug.log(1, "[Briroto.Briroto]");
        _apiKey = apiKey;
        _prefix = prefix;
        _active=false;
        _activeReferences =0;
        _contextHolder=contextHolder;
        _smsSendMode=1;
        _etaMode=1;
        _historyRestored=false;
        _historyLookback=-1;
        _cardActivityLookback=86400000L;
        _cardActivityLookbackEnabled=true;
        _smsScrapingEnabled=false;
        _siblingTicketsAllowed=false;
        _inviteViewersTrackingEnabled=false;
        _pushEchoingEnabled=true;
        _applicationsManagerEnabled=false;
        _started = false;
        _initialized = false;
        _sharingState=false;

        // Debug up as early as possible
        Debug.init(_contextHolder);
        DiagnosticsRegistry.init();

        // Setup base objects first
        _handler = HalFactory.createHandler();
        _correctedTime = new TimeCorrector();
        _eventSink = new CommonSink(Helpers.staticString("Briroto"));

        // Create wrapper and config as early as possible, they're used everywhere
        _serviceWrapper = HalFactory.createServiceWrapper();
        _config = new ConfigImpl();
        _serverPost = new ServerPostImpl();

        // Create the other class instances next, later initialized in start
        _messageCenter = new MessageCenterImpl();
        _batteryManager = new BatteryManagerImpl();
        _diagnosticsManager = new DiagnosticsManagerImpl();
        _handoffManager = new HandoffManagerImpl();
        _triggersManager = new TriggersManagerImpl();
        _consentManager = new ConsentManager();

        // cleanupBaseUrl may return null; the constructor then returns without loading the config
        // and _baseUrl stays null, so isConfigured() fails and start() does nothing.
        _baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        if (_baseUrl == null) {
            return;
        }

        // Load the config now
        _config.load(_contextHolder, _prefix, _baseUrl,_apiKey);
    }

    /**
     * Returns true only when both the cleaned base URL and the API key are non-empty; a valid URL
     * with an empty key still gives false, and the key check is skipped once the URL has failed.
     */
    private boolean isConfigured(GBrirotoPrivate briroto) {
        // Check for all core required params
        boolean resp =true;
        if (Helpers.isEmpty(_baseUrl)) {
            resp =false;
        }
        if ( resp && Helpers.isEmpty(_apiKey)){
            resp =false;
        }
        return resp;
    }

    /**
     * Does nothing when the state already matches, so repeated calls cost nothing. Going inactive
     * saves the config first, while the managers are still active. Each manager then receives the
     * new flag; the lazy getters used here create and start any manager not yet made, which works
     * because this is only reached while started. The card manager is null when cards are
     * disabled, hence the check.
     */
    private void applyActiveState(boolean active) {
        if (_active == active) {
            return;
        }

        // Make sure config is saved
        if (!active) {
            _config.save();
        }

        // Update state
        _active = active;

        // Also update all managers
        _jobQueue.setActive(active);
        _handlerManager.setActive(active);
        _serviceWrapper.setActive(_active);
        _serverPost.setActive(_active);
        _handoffManager.setActive(_active);
        getNotificationCenter().setActive(_active);
        getImageCachePrivate().setActive(_active);
        getWifiManager().setActive(_active);
        getDirectionsManagerPrivate().setActive(_active);
        getLocationManagerPrivate().setActive(_active);
        getUserManagerPrivate().setActive(_active);
        getHistoryManagerPrivate().setActive(_active);
        getCustomerPickupManagerPrivate().setActive(_active);
        getChatManagerPrivate().setActive(_active);

        GCardManagerPrivate cardManager = getCardManagerPrivate();
        if (cardManager != null) {
            cardManager.setActive(_active);
        }

        // Note: do this AFTER everything is activated
        boolean okToPost= okToPost();
        if(okToPost){
            _serverPost.doPost();
        }

        _serviceWrapper.updatePushAvailability();
        // The state-change event fires after the post decision and carries no parameter; listeners
        // read the new state through isActive().
        eventsOccurred((GBrirotoPrivate) Helpers.wrapThis(this), 1, 16777216, null);

        // Tell the time corrector that the state changed
        _correctedTime.stateChanged();
        _diagnosticsManager.logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString(_active ? "active" : "inactive"));
        Debug.log(3, Helpers.staticString("[Briroto.setActive] active:") + (_active ? "true post:" : "false post:") + (okToPost ? "true" : "false"));
    }

    /**
     * While active, reports whether the user manager, the group manager or, when cards are
     * enabled, the card manager has an actively tracked item; the checks stop at the first one
     * that answers yes.
     */
    private boolean isWatching() {
        // Must be active
        if (!_active) {
            return false;
        }

        // Does the user have any tickets they're watching?
        if (getUserManager().anyActiveTracked()) {
            return true;
        }

        if (getGroupManager().anyActiveTracked()) {
            return true;
        }

        return (_config.areCardsEnabled() && getCardManager().anyActiveTracked());
    }

    @Override
    public boolean isInviteViewersTrackingEnabled() {
        return _inviteViewersTrackingEnabled;
    }

    /**
     * Casts whatever getChatManager() returns, so the chat manager is created and possibly started
     * by this call.
     */
    public GChatManagerPrivate getChatManagerPrivate() {
        return (GChatManagerPrivate) getChatManager();
    }

    //=============================================================================
    // Implementation
    //-----------------------------------------------------------------------------

    @Override
    public boolean addListener(GEventListener listener) {
        return _eventSink.addListener(listener);
    }

    /**
     * Stamps the location with corrected time. When inactive, the history manager is updated and,
     * in background mode 1, the battery status is refreshed; if the battery is then not OK the
     * location is dropped and the method returns, so neither the server post nor the user manager
     * see it. When sharing, the location is queued for posting; otherwise location updates are
     * stopped and any locations still queued are flushed.
     */
    @Override
    public void addLocation(GLocation location) {
        long time = _correctedTime.getTime();

        // Always update history manager and, if appropriate, battery state
        if (!_active) {
            getHistoryManagerPrivate().updateState(time);

            if (1 == Concurrent.getBackgroundMode()) {
                getBatteryManagerPrivate().updateStatus();

                if (!getBatteryManager().isBatteryOk()) {
                    // Don't record any location updates until battery
                    // level falls into acceptable range.
                    return;
                }
            }
        }

        // isSharing() is read once and reused below, because each call can fire a sharing-changed
        // event.
        boolean sharing = isSharing();
        if (sharing) {
            // Allow location data and packets to be posted
            _serverPost.addLocation(time, location);
        } else {
            // Cleanup, nobody is sharing the location
            getLocationManagerPrivate().startStopLocation(false);

            // Posts only when leftover locations are queued, so a non-sharing update with nothing
            // pending causes no network work.
            if (_serverPost.haveLocationsToPost()) {
                _serverPost.doPost();
            }
        }

        // Store current location.
        // NOTE: Important to call after managers have been updated/configured
        getUserManagerPrivate().setSelfLocation(location, sharing, (!_active || !sharing) ? false : true);

        // Update push availability
        _serviceWrapper.updatePushAvailability();
    }

    /**
     * Settings like this one are frozen once start() has run; calls after that are ignored without
     * any return value or event.
     */
    @Override
    public void allowSiblingTickets(boolean allow) {
        if (_started) {
            return;
        }

        _siblingTicketsAllowed = allow;
    }

    /**
     * Ignored before start() and when both values are empty; one non-empty value is enough for
     * both to be passed to a new ProfileApplier.
     */
    @Override
    public void applyInitialProfile(String nickname, String avatarUrl) {
        if (!_started) {
            return;
        }

        if (Helpers.isEmpty(nickname) && Helpers.isEmpty(avatarUrl)) {
            return;
        }

        new ProfileApplier().apply(Helpers.wrapThis(this), nickname, avatarUrl);
    }

    @Override
    public boolean areSiblingTicketsAllowed() {
        return _siblingTicketsAllowed;
    }

    @Override
    public void associateContext(long key, Object context) {
        _eventSink.associateContext(key, context);
    }

    @Override
    public int canDeviceSendSms() {
        // The SMS provider is created on first use here, whether or not the library has started.
        return getSmsProvider().canDeviceSendSms();
    }

    @Override
    public String cleanupInviteCode(String code) {
        return TicketCode.cleanupInviteCode(code);
    }

    @Override
    public void clearContext(long key) {
        _eventSink.clearContext(key);
    }

    /**
     * Compare two inviteCodes to see if they refer to the same invite
     */
    @Override
    public boolean compareInviteCodes(String inviteCode1, String inviteCode2) {
        // Cleanup invite code 1 to check that it is valid
        String cleanedCode1 = TicketCode.cleanupInviteCode(inviteCode1);

        // Compare invite codes
        return (Helpers.safeEquals(inviteCode1, inviteCode2) && (cleanedCode1 != null));
    }

    /**
     * Only accepted before start() and when no account is stored in the config; otherwise returns
     * null instead of a sink. The returned sink comes from the account confirmation flow and
     * reports its progress as events.
     */
    @Override
    public GEventSink confirmAccount(String code, GPrimitive data) {
        if (_initialized) {
            // Wrong time to request this call. Should happen before start().
            return null;
        }

        if (hasUserAccount()) {
            // Already logged in
            return null;
        }

        return AccountManagerImpl.startConfirmation(Helpers.wrapThis(this), code, data);
    }

    /**
     * Returns an empty CachedImage at once and fills it later through a snapshot job on the image
     * cache's queue. Returns null when any condition fails, including a server post auth state
     * other than 3.
     */
    @Override
    public GImage createInviteSnapshot(String inviteCode, GPrimitive properties, GPrimitive options) {
        // Needs a code, properties, a running library and an authenticated server post
        if (!Helpers.isEmpty(inviteCode) && properties != null && _started && 3 == _serverPost.getAuthState()) {
            CachedImage image = new CachedImage();
            getImageCachePrivate().getJobQueue().addJob(new InviteSnapshotRequest(Helpers.wrapThis(this), image, inviteCode, properties, options));
            return image;
        }

        return null;
    }

    /**
     * The location argument is not used; the call only stops location updates when nothing is
     * being shared.
     */
    @Override
    public void declineLocation(GLocation location) {
        if (!isSharing()) {
            getLocationManagerPrivate().startStopLocation(false);
        }
    }

    @Override
    public GEventSink decodeInvite(String code, int flags) {
        // Delegates to the three-argument form with no invite attached.
        return decodeInvite(code, flags, null);
    }

    @Override
    public void deriveContext(GEventSink source) {
        _eventSink.deriveContext(source);
    }

    @Override
    public void enableApplicationsManager(boolean enabled) {
        // Must be set before start(), because the flag is read while the library is running; later
        // calls are ignored.
        if (_started) {
            return;
        }

        _applicationsManagerEnabled = enabled;
    }

    @Override
    public void enableInviteViewersTracking(boolean enabled) {
        // Frozen after start() like the other feature switches; later calls leave the flag
        // unchanged.
        if (_started) {
            return;
        }

        _inviteViewersTrackingEnabled = enabled;
    }

    /**
     * Unlike most feature switches, push echoing can be changed at any time, including while
     * started.
     */
    @Override
    public void enablePushEchoing(boolean enabled) {
        _pushEchoingEnabled = enabled;
    }

    @Override
    public void enableSmsScraping(boolean enabled) {
        // Frozen after start(), so SMS scraping cannot be turned on or off while the library is
        // running.
        if (_started) {
            return;
        }

        _smsScrapingEnabled = enabled;
    }

    @Override
    public void enableXoANotifications(boolean enable) {
        // Passed straight to the service wrapper without a start check.
        _serviceWrapper.enableXoANotifications(enable);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param) {
        // Forwards through the common sink with this instance as the emitting sink; the caller's
        // briroto is passed on as the originator.
        _eventSink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }

    /**
     * Returns null for empty text; otherwise the URL parser runs against the config's supported
     * servers and schemes and whatever invite codes it collected are returned.
     */
    @Override
    public GArray<String> extractInviteCodes(String text) {
        // Get out if there's nothing to parse
        if (Helpers.isEmpty(text)) {
            return null;
        }

        // Run message parsing code to extract invite codes
        UrlParser parser = new UrlParser();
        parser.parseUrls(text, _config.getSupportedServersAndSchemes(), false);

        return parser.getInviteCodes();
    }

    @Override
    public GArray<GEventSink> findSinks(GEventListener listener) {
        // A null listener gives null rather than an empty array; otherwise the collector gathers
        // the sinks tied to that listener.
        if (listener == null) {
            return null;
        }

        return EventSinkCollector.collectSinks(Helpers.wrapThis(this), listener);
    }

    @Override
    public String getAccessToken() {
        // Returns null before start(); after that the token stored in the config is returned,
        // which itself may be null.
        if (!_started) {
            return null;
        }

        // Check to see if we have a token in the config
        String token = _config.getAccessToken();
        if (token == null) {
            // No token in the config, hand the server post's token over if it has one
            String serverToken = _serverPost.getAccessToken();
            if (serverToken != null) {
                ((InviteCallback) _serverPost).onError(serverToken);
            }
        }

        return token;
    }

    @Override
    public GPrimitive getAccountProfile() {
        return _accountProfile;
    }

    @Override
    public String getApiKey() {
        return _apiKey;
    }

    @Override
    public String getApiVersion() {
        // Builds the dotted version string from three fixed numbers in a builder sized for ten
        // characters.
        return new StringBuilder(10).append(2).append('.').append(108).append('.').append(256).toString();
    }

    @Override
    public String getApiVersionFull() {
        return getApiVersion();
    }

    /**
     * Returns null until start() has run; on first call after that it creates the manager and
     * starts it only while the library is started, so a manager first requested after stop() is
     * never started.
     */
    @Override
    public GApplicationsManager getApplicationsManager() {
        if (!_initialized) {
            return null;
        }

        if (_applicationsManager == null) {
            _applicationsManager = new ApplicationsManagerImpl();

            if (_started) {
                _applicationsManager.start(Helpers.wrapThis(this));
            }
        }

        return _applicationsManager;
    }

    /**
     * Available only while started; the uploader is created and started together on the first
     * call.
     */
    @Override
    public GAvatarUploader getAvatarUploader() {
        if (!_started) {
            return null;
        }

        if (_avatarUploader == null) {
            _avatarUploader = new AvatarUploaderImpl();
            _avatarUploader.start(Helpers.wrapThis(this));
        }

        return _avatarUploader;
    }

    @Override
    public String getBaseUrl() {
        return _baseUrl;
    }

    /**
     * Returns null until start() has run, even though the battery manager exists from
     * construction.
     */
    @Override
    public GBatteryManager getBatteryManager() {
        return (_initialized) ? _batteryManager : null;
    }

    @Override
    public GBatteryManagerPrivate getBatteryManagerPrivate() {
        return (GBatteryManagerPrivate) getBatteryManager();
    }

    @Override
    public String getBrand() {
        return _brand;
    }

    @Override
    public long getCardActivityLookback() {
        return _cardActivityLookback;
    }

    @Override
    public boolean getCardActivityLookbackEnabled() {
        return _cardActivityLookbackEnabled;
    }

    /**
     * Returns null before start() and whenever the config disables cards, so callers such as
     * applyActiveState() must allow for null. Otherwise creates the manager on first call and
     * starts it only while the library is started.
     */
    @Override
    public GCardManager getCardManager() {
        if ((!_initialized) || (!_config.areCardsEnabled()))
        {
            return null;
        }

        if (null == _cardManager)
        {
            _cardManager = new CardManagerImpl();
            if (_started)
            {
                _cardManager.start(Helpers.wrapThis(this));
            }
        }
        return _cardManager;
    }

    @Override
    public GCardManagerPrivate getCardManagerPrivate() {
        return (GCardManagerPrivate) getCardManager();
    }

    /**
     * Has no start or init check: a manager requested before start() is created then, and started
     * here only when the library is already running.
     */
    @Override
    public GChatManager getChatManager() {
        if (_chatManager == null) {
            _chatManager = new ChatManagerImpl();

            if (_started) {
                _chatManager.start(Helpers.wrapThis(this));
            }
        }

        return _chatManager;
    }

    @Override
    public GConfig getConfig() {
        return _config;
    }

    @Override
    public GConfigPrivate getConfigPrivate() {
        return _config;
    }

    /**
     * The consent manager is created in the constructor, so this normally returns that instance,
     * which start() starts.
     */
    @Override
    public GConsentManager getConsentManager() {
        if (_consentManager == null) {
            _consentManager = new ConsentManager();

            if (_started) {
                _consentManager.start(Helpers.wrapThis(this));
            }
        }

        return _consentManager;
    }

    /**
     * Only while started; created on first call without a start step of its own.
     */
    @Override
    public GContentResolver getContentResolver() {
        if (!_started) {
            return null;
        }

        if (_contentResolver == null) {
            _contentResolver = new ContentResolverImpl();
        }

        return _contentResolver;
    }

    @Override
    public Object getContext(long id) {
        // Context lookups all go to the common event sink, which owns the key-to-object map.
        return _eventSink.getContext(id);
    }

    @Override
    public GContextHolder getContextHolder() {
        return _contextHolder;
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _eventSink.getContextKeys();
    }

    @Override
    public GCoreHealthCheck getCoreHealthCheck() {
        if (_coreHealthCheck == null) {
            _coreHealthCheck = new CoreHealthCheck();

            if (_started) {
                _coreHealthCheck.start(Helpers.wrapThis(this));
            }
        }

        return _coreHealthCheck;
    }

    @Override
    public GCorrectedTime getCorrectedTime() {
        return _correctedTime;
    }

    @Override
    public GCustomerPickupManager getCustomerPickupManager() {
        // Can be created before start(); start() then starts it, while one created after start()
        // is started here.
        if (_customerPickupManager == null) {
            _customerPickupManager = new CustomerPickupManager();

            if (_started) {
                _customerPickupManager.start(Helpers.wrapThis(this));
            }
        }

        return _customerPickupManager;
    }

    @Override
    public GCustomerPickupManagerPrivate getCustomerPickupManagerPrivate() {
        return (GCustomerPickupManagerPrivate) getCustomerPickupManager();
    }

    @Override
    public int getDebugLoggingLevel() {
        return Debug.getDebugLoggingLevel();
    }

    @Override
    public GDefaultMessagesManager getDefaultMessagesManager() {
        // Loads its stored data under the prefix at creation, so it is usable before start();
        // start() or this getter starts it later.
        if (_defaultMessagesManager == null) {
            _defaultMessagesManager = new DefaultMessagesManagerImpl();
            _defaultMessagesManager.load(_contextHolder, _prefix);

            if (_started) {
                _defaultMessagesManager.start(Helpers.wrapThis(this));
            }
        }

        return _defaultMessagesManager;
    }

    @Override
    public GDiagnosticsManager getDiagnosticsManager() {
        return _diagnosticsManager;
    }

    @Override
    public GDirectionsManager getDirectionsManager() {
        // Only while started; the manager is created and started together on first call.
        if (!_started) {
            return null;
        }

        if (_directionsManager == null) {
            _directionsManager = new DirectionsManager();
            _directionsManager.start(Helpers.wrapThis(this));
        }

        return _directionsManager;
    }

    @Override
    public GDirectionsManagerPrivate getDirectionsManagerPrivate() {
        return (GDirectionsManagerPrivate) getDirectionsManager();
    }

    @Override
    public int getEtaMode() {
        return _etaMode;
    }

    @Override
    public GFavoritesManager getFavoritesManager() {
        // Stored favorites are loaded under the prefix when the manager is created, before any
        // start call.
        if (_favoritesManager == null) {
            _favoritesManager = new FavoritesManagerImpl();
            _favoritesManager.load(_contextHolder, _prefix);

            if (_started) {
                _favoritesManager.start(Helpers.wrapThis(this));
            }
        }

        return _favoritesManager;
    }

    @Override
    public GGroupManager getGroupManager() {
        // Returns null before start(); created on first call and started here only while the
        // library is started.
        if (!_initialized) {
            return null;
        }

        if (_groupManager == null) {
            _groupManager = new GroupManagerImpl();

            if (_started) {
                _groupManager.start(Helpers.wrapThis(this));
            }
        }

        return _groupManager;
    }

    @Override
    public GHandler getHandler() {
        return _handler;
    }

    @Override
    public GHandlerManager getHandlerManager() {
        return _handlerManager;
    }

    @Override
    public GHandoffManager getHandoffManager() {
        return _handoffManager;
    }

    @Override
    public long getHistoryLookback() {
        return _historyLookback;
    }

    /**
     * Returns null before start(). The first creation must happen on the main thread; a first call
     * from any other thread returns null instead of creating it, while later calls from any thread
     * return the existing instance.
     */
    @Override
    public GHistoryManager getHistoryManager() {
        if (!_initialized) {
            return null;
        }

        if (_historyManager == null) {
            // HistoryManager must be created on the main thread
            if (!_handler.isMainThread()) {
                return null;
            }

            // Initialize history manager
            _historyManager = new HistoryManagerImpl();

            if (_started) {
                _historyManager.start(Helpers.wrapThis(this));
            }
        }

        return _historyManager;
    }

    @Override
    public GHistoryManagerPrivate getHistoryManagerPrivate() {
        return (GHistoryManagerPrivate) getHistoryManager();
    }

    @Override
    public GImageCache getImageCache() {
        // Only while started; created and started together on first call.
        if (!_started) {
            return null;
        }

        if (_imageCache == null) {
            _imageCache = new ImageCacheImpl();
            _imageCache.start(Helpers.wrapThis(this));
        }

        return _imageCache;
    }

    @Override
    public GImageCachePrivate getImageCachePrivate() {
        return (GImageCachePrivate) getImageCache();
    }

    /**
     * Returns 0 for an empty code or one that cleanup rejects, the same value decodeInvite()
     * treats as a bad invite.
     */
    @Override
    public int getInviteAspect(String inviteCode) {
        // Check parameter
        if (Helpers.isEmpty(inviteCode)) {
            return 0;
        }

        // Cleanup invite code
        inviteCode = TicketCode.cleanupInviteCode(inviteCode);
        if (inviteCode == null) {
            return 0;
        }

        // Get aspect
        return TicketCode.getInviteAspect(inviteCode);
    }

    @Override
    public GJobQueue getJobQueue() {
        // The job queue exists only from start() to stop(); stop() also drops the reference.
        return (_started) ? _jobQueue : null;
    }

    @Override
    public GLinkedAccountsManager getLinkedAccountsManager() {
        // Returns null before start(); start() creates it itself only when the config reports
        // linked accounts.
        if (!_initialized) {
            return null;
        }

        if (_linkedAccountsManager == null) {
            _linkedAccountsManager = new LinkedAccountsManager();

            if (_started) {
                _linkedAccountsManager.start(Helpers.wrapThis(this));
            }
        }

        return _linkedAccountsManager;
    }

    @Override
    public GLinkedAccountsManagerPrivate getLinkedAccountsManagerPrivate() {
        return (GLinkedAccountsManagerPrivate) getLinkedAccountsManager();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _eventSink.getListeners();
    }

    /**
     * Returns null before start(); created on first call and started here only while the library
     * is started.
     */
    @Override
    public GLocationManager getLocationManager() {
        if (!_initialized) {
            return null;
        }

        if (_locationManager == null) {
            _locationManager = new LocationManagerImpl();

            if (_started) {
                _locationManager.start(Helpers.wrapThis(this));
            }
        }

        return _locationManager;
    }

    @Override
    public GLocationManagerPrivate getLocationManagerPrivate() {
        return (GLocationManagerPrivate) getLocationManager();
    }

    @Override
    public GMessageCenter getMessageCenter() {
        // The message center exists from construction but is hidden until started, and again after
        // stop().
        return (_started) ? _messageCenter : null;
    }

    @Override
    public GMessagesManager getMessagesManager() {
        // Loads stored messages under the prefix at creation; start() starts it when it was
        // created earlier.
        if (_messagesManager == null) {
            _messagesManager = new MessagesManagerImpl();
            _messagesManager.load(_contextHolder, _prefix);

            if (_started) {
                _messagesManager.start(Helpers.wrapThis(this));
            }
        }

        return _messagesManager;
    }

    @Override
    public GNetworkManager getNetworkManager() {
        // Returns null before start(); created on first call and started here only while the
        // library is started.
        if (!_initialized) {
            return null;
        }

        if (_networkManager == null) {
            _networkManager = new NetworkManagerImpl();

            if (_started) {
                _networkManager.start(Helpers.wrapThis(this));
            }
        }

        return _networkManager;
    }

    @Override
    public GNetworkManagerPrivate getNetworkManagerPrivate() {
        return (GNetworkManagerPrivate) getNetworkManager();
    }

    @Override
    public GNotificationCenter getNotificationCenter() {
        // Only while started; the center is built with the context holder and prefix and started
        // on first call.
        if (!_started) {
            return null;
        }

        if (_notificationCenter == null) {
            _notificationCenter = new PushNotificationCenter(_contextHolder, _prefix);
            _notificationCenter.start(Helpers.wrapThis(this));
        }

        return _notificationCenter;
    }

    @Override
    public GPairingManager getPairingManager() {
        // Returns null before start(); a manager created here while started is started here, and
        // start() covers none created earlier because the _initialized check rules that out.
        if (!_initialized) {
            return null;
        }

        if (_pairingManager == null) {
            _pairingManager = new PairingManager();

            if (_started) {
                _pairingManager.start(Helpers.wrapThis(this));
            }
        }

        return _pairingManager;
    }

    @Override
    public GPlaceSearchEngine getPlaceSearchEngine() {
        // Only while started; created and started together on first call.
        if (!_started) {
            return null;
        }

        if (_placeSearchEngine == null) {
            _placeSearchEngine = new PlaceSearchEngineImpl();
            _placeSearchEngine.start(Helpers.wrapThis(this));
        }

        return _placeSearchEngine;
    }

    @Override
    public GPlacesManager getPlacesManager() {
        // Loads stored places under the prefix at creation, so it is usable before start().
        if (_placesManager == null) {
            _placesManager = new PlacesManagerImpl();
            _placesManager.load(_contextHolder, _prefix);

            if (_started) {
                _placesManager.start(Helpers.wrapThis(this));
            }
        }

        return _placesManager;
    }

    @Override
    public GPoiManager getPoiManager() {
        // Returns null before start() and when the config disables points of interest; otherwise
        // created on first call and started only while the library is started.
        if ((!_initialized) || (!_config.arePoisEnabled()))
        {
            return null;
        }
        if (null == _poiManager)
        {
            _poiManager = new PoiManager();
            if (_started)
            {
                _poiManager.start(Helpers.wrapThis(this));
            }
        }
        return _poiManager;
    }

    @Override
    public GPoiManagerPrivate getPoiManagerPrivate() {
        return (GPoiManagerPrivate) getPoiManager();
    }

    @Override
    public String getPrefix() {
        return _prefix;
    }

    @Override
    public GRecipientsManager getRecipientsManager() {
        // Can be created before start(); start() starts it then, and requestTicket() relies on it
        // to register recipients.
        if (_recipientsManager == null) {
            _recipientsManager = new RecipientsManagerImpl();

            if (_started) {
                _recipientsManager.start(Helpers.wrapThis(this));
            }
        }

        return _recipientsManager;
    }

    @Override
    public GServerPost getServerPost() {
        return _serverPost;
    }

    @Override
    public GSmsProvider getSmsProvider() {
        // Built from the platform context on first use, regardless of start state.
        if (_smsProvider == null) {
            _smsProvider = HalFactory.createSmsProvider(_contextHolder.getContext());
        }

        return _smsProvider;
    }

    @Override
    public int getSmsSendMode() {
        return _smsSendMode;
    }

    @Override
    public GTicketProtocol getTicketProtocol() {
        // Can be created before start(); start() starts it then, while one created later is
        // started here.
        if (_ticketProtocol == null) {
            _ticketProtocol = new TicketProtocolImpl();

            if (_started) {
                _ticketProtocol.start(Helpers.wrapThis(this));
            }
        }

        return _ticketProtocol;
    }

    @Override
    public long getTime() {
        return _correctedTime.getTime();
    }

    @Override
    public GTriggersManager getTriggersManager() {
        // Only while started; the manager exists from construction, so the creation branch here
        // only runs if the field was cleared.
        if (!_started) {
            return null;
        }

        if (_triggersManager == null) {
            _triggersManager = new TriggersManagerImpl();
            _triggersManager.start(Helpers.wrapThis(this));
        }

        return _triggersManager;
    }

    @Override
    public GTriggersManagerPrivate getTriggersManagerPrivate() {
        return (GTriggersManagerPrivate) getTriggersManager();
    }

    @Override
    public GUserManager getUserManager() {
        // Returns null before start(). A manager created while started is started with the
        // config's current account, which is null when nobody is logged in.
        if (!_initialized) {
            return null;
        }

        if (_userManager == null) {
            // Initialize and start user manager
            _userManager = new UserManagerImpl();

            if (_started) {
                _userManager.start(Helpers.wrapThis(this), _config.getCurrentAccount());
            }
        }

        return _userManager;
    }

    @Override
    public GUserManagerPrivate getUserManagerPrivate() {
        return (GUserManagerPrivate) getUserManager();
    }

    @Override
    public GWifiManager getWifiManager() {
        // No start check; start() starts a manager created earlier, and this getter starts one
        // created while running.
        if (_wifiManager == null) {
            _wifiManager = new WifiManagerImpl();

            if (_started) {
                _wifiManager.start(Helpers.wrapThis(this));
            }
        }

        return _wifiManager;
    }

    @Override
    public void handleRemoteNotification(String payload) {
        handleRemoteNotification(payload, null);
    }

    @Override
    public boolean hasContext(long id) {
        return _eventSink.hasContext(id);
    }

    @Override
    public boolean hasUserAccount() {
        return (_config.getCurrentAccount() != null);
    }

    @Override
    public boolean hasValidDeviceToken() {
        // Uses the platform's push type as the token type.
        return hasValidDeviceToken(Platform.getPushType());
    }

    @Override
    public boolean isActive() {
        return _active;
    }

    @Override
    public boolean isApplicationsManagerEnabled() {
        return _applicationsManagerEnabled;
    }

    @Override
    public boolean isFirstLaunch() {
        return _config.isFirstLaunch();
    }

    @Override
    public boolean isHistoryRestored() {
        return _historyRestored;
    }

    @Override
    public boolean isPushEchoingEbabled() {
        return _pushEchoingEnabled;
    }

    /**
     * Sharing needs the config's sharing switch and an active non-sibling history entry. The call
     * also has a side effect: when the result differs from the previous call, _sharingState is
     * updated and an event fires with 8192 for on and 16384 for off. Example: a first call
     * returning true while _sharingState is false fires one event; an identical second call fires
     * none.
     */
    @Override
    public boolean isSharing() {
        boolean sharing = false;

        if (_config.isSharingLocation()) {
            sharing = getHistoryManager().anyActive(false);
        }

        // Check if state actually changed
        if (sharing != _sharingState) {
            // Yup, update state
            _sharingState = sharing;

            // Fire event to signal the change
            eventsOccurred((GBrirotoPrivate) Helpers.wrapThis(this), 65538, (_sharingState ? 8192 : 16384), null);
        }

        return sharing;
    }

    @Override
    public boolean isSharingSiblings() {
        // True only while active and the history manager reports an active sibling entry.
        return (_active && getHistoryManager().anyActive(true));
    }

    @Override
    public boolean isSmsScrapingEnabled() {
        return _smsScrapingEnabled;
    }

    @Override
    public boolean isStarted() {
        return _started;
    }

    /**
     * Only before start() and with no stored account; it merely keeps the profile, which later
     * code reads through getAccountProfile(). Returns false in either rejected case.
     */
    @Override
    public boolean login(GPrimitive profile) {
        if (_initialized) {
            // Wrong time to request this call. Should happen before start().
            return false;
        }

        // Check whether we are already logged in
        if (hasUserAccount()) {
            // Already logged in
            return false;
        }

        // Keep the profile for later use
        _accountProfile=profile;
        return true;
    }

    /**
     * Allowed only while not started. Wipes the stored accounts, deletes each stored file under
     * the prefix, then reloads the config so the instance continues from fresh values.
     */
    @Override
    public boolean logout() {
        // Logging out after initializing the library is not acceptable
        if (_started) {
            return false;
        }

        // Wiping the users wipes the profile also
        _config.wipeAccounts();

        // Delete the local database
        GDirectory db = HalFactory.openDirectory(_contextHolder.getContext(), null, true);
        // When the directory cannot be opened, the stored files are left in place and only the
        // account wipe and config reload happen.
        if (db != null) {
            ConfigImpl.deleteConfigFile(db, _prefix);
            UserManagerImpl.deleteStored(db, _prefix);
            GroupManagerImpl.deleteStored(db, _prefix);
            LocationStore.deleteStored(db, _prefix);
            FavoritesManagerImpl.deleteStored(db, _prefix);
            ConsentManager.deleteStored(db, _prefix);
            CardManagerImpl.deleteStored(db, _prefix);
        }

        // Reload the config to start fresh
        _config.load(_contextHolder, _prefix, _baseUrl,_apiKey);

        return true;
    }

    @Override
    public void notifyTaskAgent(String ticketKey, String userToken) {
        // Posted through the server post like the other endpoint requests.
        NotifyAgentRequest request=new NotifyAgentRequest(ticketKey,userToken);
        getServerPost().invokeEndpoint(request,true);
    }

    /**
     * Has side effects beyond its answer: it starts or stops location to match sharing and keeps
     * the CPU awake. The answer needs an OK battery plus at least one reason: sharing, watching,
     * sharing siblings or queued data. Example: battery OK, nothing shared or watched, but data
     * queued gives true; a low battery gives false whatever else holds.
     */
    @Override
    public boolean okToPost() {
        // Determine current state
        boolean sharing= isSharing();

        // Start/stop location as appropriate
        getLocationManagerPrivate().startStopLocation(sharing);

        // Keep CPU awake so any queued items are processed
        getBatteryManagerPrivate().setKeepAwake();

        // Only allow items when battery state is ok, and there's either some data,
        // or we're watching somebody, or we're sharing somebody
        return (getBatteryManager().isBatteryOk()
                && (sharing || isWatching() || isSharingSiblings() || _serverPost.haveDataToPost()));
    }

    @Override
    public void onLowMemory() {
        // Ignored unless started; only the image cache reacts to low memory.
        if (!_started) {
            return;
        }

        // Pass the onLowMemory event down to the ImageCache
        getImageCachePrivate().onLowMemory();
    }

    /**
     * Parses the URL once and then acts on each part in turn: initial profile, invites and public
     * groups for a supported server, viewer token, ticket, screen and logging level. Each part
     * fires its own event, so one URL can produce several. Returns false only when not started or
     * the URL is empty; every other case returns true.
     */
    @Override
    public boolean openUrl(String url, int flags, GInvite invite) {
        // Bail out if we're not running or if the passed in string
        // isn't valid
        if ((!_started) || (Helpers.isEmpty(url))) {
            return false;
        }

        // Dump some basic info out at debug level first
        Debug.log(1, "[Briroto.openUrl] Message: " + url);

        GBriroto briroto = Helpers.wrapThis(this);

        // Parse message parameter
        UrlParser parser = new UrlParser();
        parser.parseUrls(url, _config.getSupportedServersAndSchemes(), false);

        // applyInitialProfile() ignores the call itself when both values are empty, so no check is
        // needed here.
        applyInitialProfile(parser.getInitialNickname(), parser.getInitialAvatar());

        // First determine if the server is one we support
        String server = parser.getServer();
        if (_config.isServerSupported(server))
        {
            // Yup, running on a supported server, first parse tickets
            GArray<String> inviteCodes=parser.getInviteCodes();
            // Invites that decode to null are left out; the event still fires with the remaining
            // sinks, even when none remain.
            if (inviteCodes != null)
            {
                int length = inviteCodes.length();
                if (length > 0)
                {
                    Vector<GEventSink> decodedInvites = new GVector<GEventSink>(length);
                    for (int i = 0; i < length; ++i)
                    {
                        String inviteCode = inviteCodes.at(i);
                        GEventSink sink = decodeInvite(inviteCode, flags, invite);
                        if (sink != null)
                        {
                            decodedInvites.addElement(sink);
                        }
                    }
                    eventsOccurred(briroto, 65538, 1, decodedInvites);
                }
            }

            // Parse public groups now
            GArray<String> publicGroups = parser.getPublicGroups();
            if (publicGroups != null)
            {
                int length = publicGroups.length();
                if (length > 0)
                {
                    Vector<Object> groups = new GVector<Object>(length);
                    for (int i = 0; i < length; ++i)
                    {
                        String gid = publicGroups.at(i);
                        // With flag bit 1 set, each group is joined by sending a join event to the
                        // group manager and the groups vector stays empty; otherwise each group is
                        // viewed and collected for the event fired below.
                        if ((flags & 1) != 0)
                        {
                            PublicGroupJoin join = new PublicGroupJoin(gid, invite);
                            getGroupManager().eventsOccurred(briroto, 9, 1, join);
                        }
                        else
                        {
                            groups.addElement(getGroupManager().viewGroup(gid));
                        }
                    }

                    eventsOccurred(briroto, 65538, 8, groups);
                }
            }
        }
        else {
            // No, we don't support this server
            eventsOccurred(briroto, 65538, 32768, server);
        }

        // Apply any viewer token
        String workToken = parser.getViewer();
        // A viewer token in the URL is stored in the config; an empty or absent one leaves the
        // stored token unchanged.
        if (!Helpers.isEmpty(workToken)) {
            _config.setViewerToken(workToken);
        }

        // Process the ticket
        GTicket ticket = parser.getTicket();
        // The ticket is not processed here; it is handed to listeners as an event parameter.
        if (ticket != null) {
            // Send out the ticket so its processed
            eventsOccurred(briroto, 65538, 2, ticket);
        }

        // Check for any screen parameter to drive UI flow
        String screen = parser.getScreen();
        if (screen != null) {
            eventsOccurred(briroto, 65538, 4, screen);
        }

        // Finally check to see if we should be debugging at a different level
        String loggingParameter = parser.getLogLevel();
        // The same parameter sets both the file and debug levels, which are saved and applied. The
        // event code depends on the resulting file level: a level below 5 gives 128, anything else
        // 256.
        if (!Helpers.isEmpty(loggingParameter)) {
            _config.setFileLevel(loggingParameter);
            _config.setDebugLevel(loggingParameter);
            _config.save();

            // Update effective log level and the log level parameter
            Debug.updateLevels(_config);
            long lp = _config.getFileLevel();

            // Notify app about the new logging level
            eventsOccurred(briroto, 65538, (5L > lp) ? 128 : 256, null);
        }

        return true;
    }

    @Override
    public void overrideDebugLoggingLevel(int level) {
        // Accepts only 1 through 7; the override is also written into the config contents and
        // saved, so it persists.
        if ((level < 1) || (level > 7)) {
            return;
        }

        // Override levels as requested
        Debug.overrideDebugLoggingLevel(level);

        // Persist level override
        GPrimitive config = _config.getContents();
        config.put(Helpers.staticString("g.dbgLog"), level);
        _config.save();
    }

    @Override
    public void overrideLoggingLevels(int internalLevel, int externalLevel) {
        // Both levels must lie in 1 through 7 or the call is ignored; unlike the single-level
        // override, nothing is saved.
        if ((internalLevel < 1) || (internalLevel > 7) || (externalLevel < 1) || (externalLevel > 7)) {
            return;
        }

        // Override levels as requested
        Debug.overrideLoggingLevels(internalLevel, externalLevel);
    }

    @Override
    public void registerDeviceToken(String token) {
        registerDeviceToken(Platform.getPushType(), token);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _eventSink.removeListener(listener);
    }

    /**
     * Requests only tickets that carry exactly one invite and are in state 1. The invite receives
     * the current brand and is registered with the recipients manager before the request is
     * posted.
     */
    @Override
    public void requestTicket(GTicket ticket) {
        if (!_started) {
            return;
        }

        // Use the single invite of the ticket, if there is exactly one
        GInvite invite = null;
        GArray<GInvite> recipients = ticket.getInvites();
        if ((recipients != null) && (1 == recipients.length())) {
            invite = recipients.at(0);
        }

        // Only request the ticket if it's in the new state
        if ((ticket != null) && (invite != null) && (1 == ticket.getState())) {
            // The ticket is good, now do the ticket request
            invite.applyBrand(_brand);

            // Add the recipient to the manager
            getRecipientsManager().addRecipient(invite);

            // Invoke the TicketRequest endpoint
            TicketRequest request = new TicketRequest(Helpers.wrapThis(this), (GTicketPrivate)ticket, (GInvitePrivate)invite);
            _serverPost.invokeEndpoint(request,true);
        }
    }

    /**
     * Needs the library started and consent granted; the history manager does the actual sending
     * and supplies the result.
     */
    @Override
    public boolean sendTicket(GTicket ticket) {
        if (!_started) {
            return false;
        }

        if (!_consentManager.hasConsent()) {
            return false;
        }

        return getHistoryManagerPrivate().sendTicket(ticket);
    }

    /**
     * Returns -1 before start(), otherwise the new reference count. Each true adds one and each
     * false removes one, clamped at zero. Example: true, true, false leaves 1 and the library
     * active; another false reaches 0 and deactivates, at once or, in background mode 2, through a
     * task delayed by 2000 ms.
     */
    @Override
    public int setActive(boolean active) {
        if (!_started) {
            return -1;
        }

        // Update internal reference count
        _activeReferences += ((active) ? 1 : -1);

        // Do appropriate work based on global active state
        if (_activeReferences <= 0) {
            // Make sure the reference count doesn't go negative
            _activeReferences = 0;

            // Transitioning to inactive
            if (_active && (_pendingDeactivation == null)) {
                // In this background mode the deactivation is delayed
                if (2 == Concurrent.getBackgroundMode()) {
                    _pendingDeactivation = new DeactivateTask(Helpers.wrapThis(this));
                    _handler.postDelayed(_pendingDeactivation, 2 * 1000);
                } else {
                    applyActiveState(false);
                }
            }
        } else {
            // Something else came online while we were potentially queued up
            // to deactivate
            if (_pendingDeactivation != null) {
                _handler.cancel(_pendingDeactivation);
                _pendingDeactivation = null;
            }

            // Transitioning to active
            if (!_active) {
                applyActiveState(true);
            }
        }
        Debug.log(1, "[Briroto.setActive] Active references: " + Helpers.toString(_activeReferences));
        return _activeReferences;
    }

    @Override
    public void setBrand(String brand) {
        // Empty or null brands are stored as given; any other brand is stored lower-cased, so
        // mixed-case input and its lower-case form give the same value.
        if (Helpers.isEmpty(brand)) {
            _brand = brand;
        } else {
            _brand = brand.toLowerCase();
        }
    }

    @Override
    public void setBuildName(String buildName) {
        // Writes a static field, so the name is shared by every instance in the process.
        StaticConfig.BUILD_NAME = buildName;
    }

    @Override
    public void setCardActivityLookback(long lookback){
        // Negative values are ignored and the previous lookback stays.
        if (lookback >= 0) {
            _cardActivityLookback = lookback;
        }

    }

    @Override
    public void setCardActivityLookbackEnabled(boolean enabled){
        _cardActivityLookbackEnabled = enabled;
    }

    /**
     * Any value is stored, but only 2 turns ETA on. Before start() the directions manager is not
     * touched.
     */
    @Override
    public void setEtaMode(int etaMode) {
        _etaMode = etaMode;

        // Switch the DirectionsManager ETA on or off to match the mode
        if(_started) {
            if (2 == _etaMode) {
                getDirectionsManagerPrivate().setEtaEnabled(true);
            } else {
                getDirectionsManagerPrivate().setEtaEnabled(false);
            }
        }
    }

    /**
     * Replacing the handler is refused after start() because start() builds the task manager and
     * job queue around the current one; a null handler is always refused.
     */
    @Override
    public void setHandler(GHandler handler) {
        if (_started || handler == null) {
            return;
        }

        _handler = handler;
    }

    /**
     * Examples: -1 and 0 are stored, -2 is ignored and the previous value stays.
     */
    @Override
    public void setHistoryLookback(long lookback) {
        // Negative one is the only negative value allowed
        if ((lookback < 0) && (-1 != lookback)) {
            return;
        }

        _historyLookback=lookback;
    }

    @Override
    public void setRemoteLoggingEnabled(boolean enable) {
        _config.setRemoteLoggingEnabled(enable);
        Debug.setRemoteLoggingEnabled(enable);
    }

    @Override
    public void setRestoreHistory(boolean restore) {
        if (_started) {
            return;
        }

        _historyRestored=restore;
    }

    /**
     * Values other than 1, 2 and 3 are ignored; for example 4 leaves the mode unchanged, and 2 is
     * ignored when canDeviceSendSms() returns 3.
     */
    @Override
    public void setSmsSendMode(int smsSendMode) {
        // Mode 1 is always accepted
        if (1 == smsSendMode) {
            _smsSendMode = smsSendMode;
            return;
        }

        // Mode 3 is always accepted
        if (3 == smsSendMode) {
            _smsSendMode = smsSendMode;
            return;
        }

        // Mode 2 is only accepted if the device provider can't send
        // all messages natively
        if (2 == smsSendMode) {
            if (3 != canDeviceSendSms()) {
                _smsSendMode = smsSendMode;
                return;
            }
        }
    }

    @Override
    public void showDebugView() {
        DebugBase.showDebugView(Helpers.wrapThis(this));
    }

    @Override
    public void start() {
        // Check to see if already initialized
        if (_initialized) {
            return;
        }

        // Grab reference to briroto so we can use it for events and logging
        GBrirotoPrivate briroto = Helpers.wrapThis(this);

        // Check for required configuration
        if (!isConfigured(briroto)) {
            // Without a base URL and API key nothing starts and both flags stay false.
            return;
        }

        // Mark as started
        _started = true;
        // Both flags are set before anything is started, so lazy getters called during this method
        // see a started library and start what they create.
        _initialized = true;

        // By default we come up with no active references
        _activeReferences =0;

        // Start debug logging system
        Debug.start(briroto);

        Debug.log(1, "[Briroto.start]");

        // Set up debugging user info from the current account
        GPrimitive currentAccount = _config.getCurrentAccount();
        if (currentAccount != null) {
            // The debug user info comes from the stored account's user name, when an account
            // exists.
            Debug.setUserInfo(currentAccount.getString(Helpers.staticString("un")), null, null, null);
        }

        // Platform setup
        _handlerManager = new DelayedTaskManager(_handler);
        _jobQueue = new JobQueueImpl(_handler);
        _jobQueue.start(2);
        _serviceWrapper.start(briroto);

        // Setup the config manager.
        _config.start(briroto);

        // Start server post
        _serverPost.start(briroto, currentAccount);

        // Also start up the MessageCenter to handle received messages
        _messageCenter.start(briroto);

        // Setup battery manager to monitor battery state
        _batteryManager.start(briroto);

        // Setup diagnostics manager to handle diagnostics
        _diagnosticsManager.start(briroto);

        // Setup handoff manager to handle handoff requests
        _handoffManager.start(briroto);

        // Setup triggers manager
        _triggersManager.start(briroto);

        // Setup consent manager
        _consentManager.start(briroto);

        // Start the managers that were already created
        if (_recipientsManager != null) {
            // Managers requested through their getters before start() were created but not
            // started, so they are started here.
            _recipientsManager.start(briroto);
        }

        if (_favoritesManager != null) {
            _favoritesManager.start(briroto);
        }

        if (_messagesManager != null) {
            _messagesManager.start(briroto);
        }

        if (_defaultMessagesManager != null) {
            _defaultMessagesManager.start(briroto);
        }

        if (_wifiManager != null) {
            _wifiManager.start(briroto);
        }

        if (_placesManager != null) {
            _placesManager.start(briroto);
        }

        if (_ticketProtocol != null) {
            _ticketProtocol.start(briroto);
        }

        if (_pairingManager != null) {
            _pairingManager.start(briroto);
        }

        if (_cardManager != null)
        {
            _cardManager.start(briroto);
        }

        if (_poiManager != null)
        {
            _poiManager.start(briroto);
        }

        if (_customerPickupManager != null) {
            _customerPickupManager.start(briroto);
        }

        if (_coreHealthCheck != null) {
            _coreHealthCheck.start(briroto);
        }

        //
        // Activate lazy loaded services that are started by default
        //
        getCardManager();
        // Together with getCardManager() just above, creates and starts these two managers through
        // their getters; each returns null and creates nothing when the config disables it.
        getPoiManager();

        AvatarUploaderImpl.initialize(briroto);

        // The linked accounts manager is created here only when the config says accounts are
        // linked; otherwise it waits for its getter.
        if (_config.areAccountsLinked()) {
            getLinkedAccountsManager();
        }

        //
        // End default lazy loaded services
        //

        // Confirm diagnostics manager is registered
        DiagnosticsRegistry.register(_diagnosticsManager);

        // Kick off server post _after_ we've initialized everything else
        _serverPost.authenticate();

        // Fire "started" event, flagged if this is the first launch
        eventsOccurred(briroto, 1, _config.isFirstLaunch() ? 4194368 : 64, null);
    }

    @Override
    public void startStopLocation() {
        getLocationManagerPrivate().startStopLocation(isSharing());
    }

    /**
     * Off the main thread, the call is re-posted as a StopTask and returns at once, so teardown
     * always runs on the main thread. The started flag and reference count are cleared first, any
     * delayed deactivation is cancelled, and the stopped event fires before managers stop so
     * listeners still receive it; listeners are removed last.
     */
    @Override
    public void stop() {
        // If we're not on the main thread, post the request over to it
        if ((_handler != null) && (false == _handler.isMainThread())) {
            _handler.post(new StopTask(Helpers.wrapThis(this)));
            return;
        }

        // Check to see if we're still running
        if (!_started) {
            // A second stop(), or one before start(), is ignored.
            return;
        }

        // Mark that we're not longer active
        Debug.log(1, "[Briroto.stop]");
        _diagnosticsManager.logEvent(Helpers.staticString("platform"), Helpers.staticString("state"), Helpers.staticString("stopped"));
        _started = false;
        _activeReferences =0;

        // Don't wait for any pending active state changes
        if (_pendingDeactivation != null) {
            _handler.cancel(_pendingDeactivation);
            _pendingDeactivation = null;
        }

        // Fire event noting we've stopped
        GBrirotoPrivate briroto = Helpers.wrapThis(this);
        eventsOccurred(briroto, 1, 128, null);

        // Stop everything!
        _jobQueue.stop(StaticConfig.canAbortNetworkRequest());
        // The queue is stopped, with aborting of network requests allowed according to
        // StaticConfig, and then released, so getJobQueue() cannot hand it out afterwards.
        _jobQueue = null;

        // Objects made in the constructor or start() are stopped without null checks; lazily
        // created ones below are stopped only if they exist.
        DiagnosticsRegistry.unregister(_diagnosticsManager);
        _handlerManager.stop();
        _serviceWrapper.stop();
        _config.stop();
        _serverPost.stop();
        _messageCenter.stop();
        _batteryManager.stop();
        _diagnosticsManager.stop();
        _handoffManager.stop();
        _triggersManager.stop();

        if (_notificationCenter != null) {
            _notificationCenter.stop();
        }

        if (_placeSearchEngine != null) {
            _placeSearchEngine.stop();
        }

        if (_imageCache != null) {
            _imageCache.stop();
        }

        if (_avatarUploader != null) {
            _avatarUploader.stop();
        }

        if (_ticketProtocol != null) {
            _ticketProtocol.stop();
        }

        if (_wifiManager != null) {
            _wifiManager.stop();
        }

        if (_linkedAccountsManager != null) {
            _linkedAccountsManager.stop();
        }

        if (_applicationsManager != null) {
            _applicationsManager.stop();
        }

        if (_directionsManager != null) {
            _directionsManager.stop();
        }

        if (_favoritesManager != null) {
            _favoritesManager.stop();
        }

        if (_recipientsManager != null) {
            _recipientsManager.stop();
        }

        if (_messagesManager != null) {
            _messagesManager.stop();
        }

        if (_defaultMessagesManager != null) {
            _defaultMessagesManager.stop();
        }

        if (_placesManager != null) {
            _placesManager.stop();
        }

        if (_networkManager != null) {
            _networkManager.stop();
        }

        if (_locationManager != null) {
            _locationManager.stop();
        }

        if (_userManager != null) {
            _userManager.stop();
        }

        if (_historyManager != null) {
            _historyManager.stop();
        }

        if(_groupManager != null) {
            _groupManager.stop();
        }

        if (_cardManager != null) {
            _cardManager.stop();
        }

        if (_poiManager != null) {
            _poiManager.stop();
        }

        if (_customerPickupManager != null) {
            _customerPickupManager.stop();
        }

        if (_chatManager != null) {
            _chatManager.stop();
        }

        if (_coreHealthCheck != null) {
            _coreHealthCheck.stop();
        }

        // Removing listeners after the stopped event lets them receive that event before they are
        // detached.
        _eventSink.removeAllListeners();
        Debug.stop(briroto);
    }

    @Override
    public void unregisterDeviceToken() {
        unregisterDeviceToken(Platform.getPushType());
    }

    @Override
    public void verify() {
        _contextHolder.verifyFullConfiguration(Helpers.wrapThis(this));
    }

    @Override
    public GTicket viewTicket(GUserTicket userTicket) {
        if (!_started) {
            return null;
        }

        return getUserManagerPrivate().viewTicket(userTicket);
    }

    /**
     * Cleans the code first and returns null when not started or cleanup fails. Routing is by
     * aspect: 1 or 2 go to the server as an invite ticket request, 3 goes to the card manager when
     * cards are enabled, and any other non-zero aspect gets a failure event on the returned sink.
     */
    @Override
    public GEventSink decodeInvite(String code, int flags, GInvite invite) {
        // Check the passed in invite code
        code = TicketCode.cleanupInviteCode(code);
        if (!_started || (code == null)) {
            return null;
        }
        Debug.log(1, "[Briroto.decodeInvite] Code: " + code);

        // First get what kind of invite this is
        int aspect = TicketCode.getInviteAspect(code);
        if (aspect == 0) {
            // Invite is bad, do nothing
            return null;
        }

        // Create new sink to handle this invite and save the invite code, the sink can be used as
        // a context for all the tickets/invites fetched from the server and is ultimately sent back
        // to the UI
        InviteSink sink = new InviteSink();
        // The sink stores the cleaned code as a context, so listeners can tell which invite a
        // later result belongs to.
        sink.associateContext(281474976710657L, code);

        GBrirotoPrivate briroto = Helpers.wrapThis(this);

        // Act based on the aspect
        if ((aspect == 1) || (aspect == 2)) {
            InviteTicketRequest request = new InviteTicketRequest(briroto, code, sink, flags, invite);
            // The server request reports its results through the sink passed to it.
            _serverPost.invokeEndpoint(request,true);
        } else if (aspect == 3) {
            // This is a card invite
            if (_config.areCardsEnabled()) {
                getCardManagerPrivate().decodeInvite(sink, code, flags, invite);
            } else {
                // Cards are disabled, report a failure
                sink.eventsOccurred(briroto, 2, 2, code);
            }
        } else {
            // Unsupported aspect, report a failure
            sink.eventsOccurred(briroto, 2, 2, code);
        }

        // Return invite sink to caller
        return sink;
    }

    //=============================================================================
    // Device Token Management
    //-----------------------------------------------------------------------------

    @Override
    public void handleRemoteNotification(String payload, String id) {
        // Only handle this if briroto is started
        if (!_started) {
            return;
        }

        // Dump some initial info out at verbose level
        Debug.log(2, "[Briroto.handleRemoteNotification] PUSH notification was received");
        // The raw payload is dumped to the debug log before the notification center, created on
        // demand, handles it with the optional id.
        Debug.dumpPackets(payload);

        // Send everything over to the central notification processor
        getNotificationCenter().handle(payload, id);
    }

    @Override
    public boolean hasValidDeviceToken(String type)
    {
        // A type counts as registered when the config holds a non-empty token for it.
        return !Helpers.isEmpty(_config.getRegistrationToken(type));
    }

    /**
     * Ignored before start() or with an empty type or token. Push availability is refreshed on
     * every accepted call, even when the token is unchanged; a server request is sent only when
     * the token differs from the stored one.
     */
    @Override
    public void registerDeviceToken(String type, String token) {
        // Make sure config has been started and that both the type and token have real values
        if (!_started || Helpers.isEmpty(type) || Helpers.isEmpty(token)) {
            return;
        }

        // Dump some initial info out at verbose level
        Debug.log(2, "[Briroto.registerDeviceToken]");

        // Update push availability
        _serviceWrapper.updatePushAvailability();

        // Get current state of push information
        if (Helpers.safeEquals(_config.getRegistrationToken(type), token)) {
            // Token hasn't changed nothing else to do
            return;
        }

        // The request carries the type and new token; the stored token is not updated here before
        // posting.
        PushTokenRequest request=new PushTokenRequest(Helpers.wrapThis(this),type,token);
        _serverPost.invokeEndpoint(request,true);
    }

    /**
     * Ignored before start() or with an empty type. Sends a token request with a null token and,
     * unlike registration, does so even when no token is stored.
     */
    @Override
    public void unregisterDeviceToken(String type) {
        // Make sure config has been started and that the type has a real value (token will be null)
        if (!_started || Helpers.isEmpty(type)) {
            return;
        }

        // Dump some initial info out at verbose level
        Debug.log(2, "[Briroto.unregisterDeviceToken]");

        // Update push availability
        _serviceWrapper.updatePushAvailability();

        PushTokenRequest request=new PushTokenRequest(Helpers.wrapThis(this),type,null);
        _serverPost.invokeEndpoint(request,true);
    }
}
