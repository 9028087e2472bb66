/*
 * Keeps the library's configuration: a settings tree (contents) persisted through ConfigStorage,
 * plus device, account and access-token records stored as JSON strings in a keychain. The expected
 * order is load (open storage, read keychain records unless this is a first launch, fill missing
 * defaults, ensure a device record), then start (store briroto and, on first launch, write
 * everything out), then stop (save all, stop storage, drop briroto). Getters read keys from
 * contents or from cached boolean fields. Some setters save and notify listeners through the
 * CommonSink at once, while others only change memory until the next save. Tokens, push
 * registrations, accounts and supported-server tables are all keyed by the baseUrl normalized in
 * load.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GKeychain;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/* package */ class ConfigImpl
    implements GConfigPrivate
{
////////////////////////////////////////
// Members
////////////////////////////////////////

    private String                              ownerId;
    /**
     * Set by load through UrlParser.prepareBaseUrlConfig and used as the map key for this server's
     * token, push registrations, current account and the per-server entry in the "g.iurls" table.
     */
    private String                              baseUrl;
    /**
     * Kept from load and written as the "key" field when saveCurrentAccount stores the current
     * account.
     */
    private String                              accountKey;
    /**
     * SHA-1 of the platform app id. It is mixed into the device and token key names but not into
     * the accounts key name, so only the accounts key name does not depend on the app id.
     */
    private String                              appIdHash;
    /**
     * Keychain key names, computed once in load from ownerId and the file names below; getAccount
     * with a context holder recomputes only accountsKeyName.
     */
    private String                              deviceKeyName;
    private String                              accountsKeyName;
    private String                              tokensKeyName;
    private GContextHolder                      contextHolder;
    /**
     * Opened in load. Device and tokens are loaded, saved and removed with the flag true, accounts
     * with false.
     */
    private GKeychain                           keychain;
    /**
     * Non-null only between start and stop; methods that fire events skip them while it is null,
     * and several other methods dereference it, so they need start first.
     */
    private GBrirotoPrivate                     briroto;
    /**
     * Settings tree loaded from storage, completed by setDefaults and written only by
     * saveContents.
     */
    private GPrimitive                          contents;
    private GPrimitive                          device;
    /**
     * Maps a prepared base URL to an entry holding "key", "un" and "psw".
     */
    private GPrimitive                          accounts;
    /**
     * Maps the current base URL to an entry holding "token" and its absolute "valid" time.
     */
    private GPrimitive                          accessTokens;
    private ConfigStorage                       storage;
    /**
     * True when storage had no saved file at load time; it makes load wipe keychain records and
     * start write everything out.
     */
    private boolean                             firstLaunch;
    /**
     * These six flags mirror contents keys: setDefaults loads them via loadOrPutBoolean, and their
     * setters update both copies and save only when the value changes.
     */
    private boolean                             ticketSent;
    private boolean                             accountsLinked;
    private boolean                             cardCreated;
    private boolean                             cardPollingEnabled;
    private boolean                             cardRefreshEnabled;
    private boolean                             poiCreated;
    /**
     * Does listener and context bookkeeping and dispatches events on behalf of this object.
     */
    private CommonSink                          sink;
    /**
     * Cached result of getSupportedServersAndSchemes; null means it must be rebuilt on the next
     * call.
     */
    private GVector<String>                     supportedServers;
    /**
     * Extra servers or schemes added by addCustomSupportedServer, kept in insertion order without
     * duplicates by exact string.
     */
    private GVector<String>                     customSupportedServers;

    /**
     * Base names that ConfigStorage.buildKeyName turns into keychain key names.
     */
    private String                              deviceFileName;
    private String                              accountsFileName;
    private String                              tokensFileName;
    /**
     * Held as fields because several getters, setters and setDefaults share these two keys.
     */
    private String                              shareLocationKey;
    private String                              shareSpeedKey;


////////////////////////////////////////
// Constructors
////////////////////////////////////////

    // initialize default
    public ConfigImpl()
    {
        // call constructor
        super();

        // create state
        storage = new ConfigStorage();
        // Values before load runs; setDefaults replaces every one of these flags from contents or
        // writes these same values back as defaults.
        firstLaunch = false;
        ticketSent = true;
        accountsLinked = true;
        cardCreated = true;
        cardPollingEnabled = false;
        cardRefreshEnabled = false;
        poiCreated = true;
        sink = new CommonSink(Helpers.staticString("Config"));
        supportedServers = null;
        customSupportedServers = null;
        deviceFileName = Helpers.staticString("briroto_device_v2");
        accountsFileName = Helpers.staticString("briroto_accounts_v2");
        tokensFileName = Helpers.staticString("briroto_tokens_v2");
        shareLocationKey = Helpers.staticString("g.shareLoc");
        shareSpeedKey = Helpers.staticString("g.shareSp");
    }

////////////////////////////////////////
// Private Interface
////////////////////////////////////////

    private String getEncodedAppVersion()
    {
        // Push registrations are tagged with this encoded form in saveRegistrationToken, so the
        // comparisons in getRegistrationToken and getAllRegistrationTokens match like against
        // like.
        return Helpers.filenameEncode(Platform.getAppVersion(contextHolder.getContext()));
    }

    /**
     * Adds each missing key without touching keys that already exist, so values from an earlier
     * run survive; for most keys only presence is checked, not the stored type or value. The
     * setters it calls only put into contents, and nothing here saves, so these defaults reach
     * storage on the next save, for example from start on a first launch or from stop.
     */
    private void setDefaults()
    {
        // Covers a null result from storage.load, so every later put has a tree to write into.
        if (contents == null)
        {
            contents = new Primitive(2);
        }
        if (!contents.hasKey(Helpers.staticString("g.cfgLabel")))
        {
            contents.put(Helpers.staticString("g.cfgLabel"), Helpers.staticString(""));
        }
        // Each call both sets the field and makes sure the key exists: with no "g.tkSt" stored,
        // ticketSent becomes true and "g.tkSt" is written as true.
        ticketSent = loadOrPutBoolean(Helpers.staticString("g.tkSt"), true);
        accountsLinked = loadOrPutBoolean(Helpers.staticString("g.accLnkd"), true);
        cardCreated = loadOrPutBoolean(Helpers.staticString("g.crdCrtd"), true);
        cardPollingEnabled = loadOrPutBoolean(Helpers.staticString("g.crdPoll"), false);
        cardRefreshEnabled = loadOrPutBoolean(Helpers.staticString("g.crdRfr"), false);
        poiCreated = loadOrPutBoolean(Helpers.staticString("g.poiCrtd"), true);

        if (!contents.hasKey(shareLocationKey))
        {
            contents.put(shareLocationKey, true);
        }
        if (!contents.hasKey(shareSpeedKey))
        {
            contents.put(shareSpeedKey, true);
        }
        if (!contents.hasKey(Helpers.staticString("g.pGrAWa")))
        {
            setAutoWatchPublicGroup(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.tkTrmEn")))
        {
            setTrackTrimmingEnabled(true);
        }
        if (!contents.hasKey(Helpers.staticString("g.expOnAr")))
        {
            // Stored as a long; getExpireOnArrival casts it to int when reading.
            contents.put(Helpers.staticString("g.expOnAr"), 1L);
        }
        if (!contents.hasKey(Helpers.staticString("g.delAfCom")))
        {
            contents.put(Helpers.staticString("g.delAfCom"), 0L);
        }
        if (!contents.hasKey(Helpers.staticString("g.frcGlyProx")))
        {
            contents.put(Helpers.staticString("g.frcGlyProx"), false);
        }
        if (!contents.hasKey(Helpers.staticString("g.debug")))
        {
            setDebug(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.initProf")))
        {
            contents.put(Helpers.staticString("g.initProf"), true);
        }
        if (!contents.hasKey(Helpers.staticString("g.frcRfr")))
        {
            setForceRefresh(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.cards")))
        {
            setCardsEnabled(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.pois")))
        {
            setPoisEnabled(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.notifMsg")))
        {
            setActiveSharingNotificationMessage(Helpers.staticString(""));
        }
        if (!contents.hasKey(Helpers.staticString("g.locChatNotif")))
        {
            contents.put(Helpers.staticString("g.locChatNotif"), false);
        }
        if (!contents.hasKey(Helpers.staticString("g.isEnterprise")))
        {
            setEnterpriseFlag(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.dbgLog")))
        {
            // 7 is the same value parseDebugLevel gives for an empty or unrecognised level name.
            contents.put(Helpers.staticString("g.dbgLog"), 7L);
        }
        if (!contents.hasKey(Helpers.staticString("g.fileLog")))
        {
            contents.put(Helpers.staticString("g.fileLog"), 7L);
        }
        if (!contents.hasKey(Helpers.staticString("g.logUrl")))
        {
            setLogUrl(StaticConfig.LOG_URL());
        }
        if (!contents.hasKey(Helpers.staticString("g.logUpFrq")))
        {
            setLogUploadFrequency(0);
        }
        if (!contents.hasKey(Helpers.staticString("g.diagDat")))
        {
            setDiagnosticDataEnabled(true);
        }
        if (!contents.hasKey(Helpers.staticString("g.remoteLog")))
        {
            setRemoteLoggingEnabled(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.getRt")))
        {
            // Numeric defaults are stored as longs; getters that return int, such as
            // getPostRatePeriod and getMaximumNicknameLength, cast after getLong.
            contents.put(Helpers.staticString("g.getRt"), 5000L);
        }
        if (!contents.hasKey(Helpers.staticString("g.mxTktLen")))
        {
            setMaximumTicketDuration(14400000L);
        }
        if (!contents.hasKey(Helpers.staticString("g.ptRtPrd")))
        {
            contents.put(Helpers.staticString("g.ptRtPrd"), 120000L);
        }
        if (!contents.hasKey(Helpers.staticString("g.mxNmLen")))
        {
            contents.put(Helpers.staticString("g.mxNmLen"), 64L);
        }
        if (!contents.hasKey(Helpers.staticString("g.ptRtPlgHg")))
        {
            setPostRatePluggedHigh(true);
        }
        if (!contents.hasKey(Helpers.staticString("g.accPlgHg")))
        {
            setAccuracyPluggedHigh(true);
        }
        if (!contents.hasKey(Helpers.staticString("g.ptRtStLw")))
        {
            setPostRateStationaryLow(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.accStLw")))
        {
            setAccuracyStationaryLow(false);
        }
        if (!contents.hasKey(Helpers.staticString("g.invPolPsh")))
        {
            setInvitePollPushEnabled(true);
        }
        if (!contents.hasKey(Helpers.staticString("g.dirProv")))
        {
            // A missing provider gets src 4, and a stored provider whose src is 1 is replaced by
            // src 4 on every load, so a src 1 provider accepted by setDirectionsProvider lasts
            // only until the next load.
            GPrimitive dirProv = new Primitive(2);
            dirProv.put(Helpers.staticString("src"), 4L);
            contents.put(Helpers.staticString("g.dirProv"), dirProv);
        }
        else if (1L == contents.get(Helpers.staticString("g.dirProv")).getLong(Helpers.staticString("src")))
        {
            // replace the outdated provider source with the default one
            GPrimitive dirProv = new Primitive(2);
            dirProv.put(Helpers.staticString("src"), 4L);
            contents.put(Helpers.staticString("g.dirProv"), dirProv);
        }
        if (!contents.hasKey(Helpers.staticString("g.plcProv")))
        {
            // src 0 is the one places source that setPlacesProvider accepts without a "data"
            // entry.
            GPrimitive plcProv = new Primitive(2);
            plcProv.put(Helpers.staticString("src"), 0L);
            contents.put(Helpers.staticString("g.plcProv"), plcProv);
        }
        if (!contents.hasKey(Helpers.staticString("g.advXoaPrf")))
        {
            // The profile is added with the keyless put, unlike every other entry built in this
            // method.
            GPrimitive xoaPrf = CoreFactory.createPrimitive(1);
            GPrimitive profile = CoreFactory.createPrimitive(2);
            profile.put(Helpers.staticString("id"), Helpers.staticString("platform_prox"));
            profile.put(Helpers.staticString("filter_radius"), 1000.0);
            profile.put(Helpers.staticString("arrival_radius"), 60.0);
            xoaPrf.put(profile);
            contents.put(Helpers.staticString("g.advXoaPrf"), xoaPrf);
        }
        // These stay null when load found no keychain data or skipped reading it; the device
        // record is handled separately by loadDevice.
        if (accounts == null)
        {
            accounts = new Primitive(2);
        }
        if (accessTokens == null)
        {
            accessTokens = new Primitive(2);
        }
    }

    /**
     * Returns the stored boolean when the key exists, otherwise writes defaultValue into contents
     * and returns it, so the field and contents agree after the call either way.
     */
    private boolean loadOrPutBoolean(String key, boolean defaultValue)
    {
        boolean result;
        if (contents.hasKey(key))
        {
            result = contents.getBool(key);
        }
        else
        {
            result = defaultValue;
            contents.put(key, defaultValue);
        }
        return result;
    }

    /**
     * When load found no device under the app-specific key, looks under the key built without the
     * app id hash. A record found there is parsed, removed from the old key and saved under
     * deviceKeyName; otherwise an empty record is made. Missing "id" and "pushV2" entries are then
     * added. In the migration path saveDevice runs before these additions, so a newly generated id
     * is persisted only by a later save.
     */
    private void loadDevice()
    {
        if (device == null)
        {
            // first try the default offset, in case we're migrating from an old app id
            String path0 = ConfigStorage.buildKeyName(ownerId, null, deviceFileName);
            // path0 uses a null app id hash, unlike deviceKeyName, which is what lets a record
            // from the older key layout be found.
            String data = keychain.load(path0, true);
            boolean empty = Helpers.isEmpty(data);
            if (empty)
            {
                // create an empty device
                device = new Primitive(2);
            }
            else
            {
                // load the device, remove it, and save it back out using the new app id
                device = JsonSerializer.toPrimitive(data);
                keychain.remove(path0, true);
                saveDevice();
            }
        }
        // Runs for loaded records too, so an older device record gains any missing fields.
        if (!device.hasKey(Helpers.staticString("id")))
        {
            device.put(Helpers.staticString("id"), Platform.generateDeviceId());
        }
        if (!device.hasKey(Helpers.staticString("pushV2")))
        {
            GPrimitive pushes = new Primitive(2);
            device.put(Helpers.staticString("pushV2"), pushes);
        }
    }

    /**
     * Replaces any existing entry for bu and writes the whole accounts map to the keychain at
     * once.
     */
    private void saveAccountEntry(String bu, String key, String un, String psw)
    {
        // create subobject
        GPrimitive entry = new Primitive(2);
        entry.put(Helpers.staticString("key"), key);
        entry.put(Helpers.staticString("un"), un);
        entry.put(Helpers.staticString("psw"), psw);

        // add to top level with base url
        accounts.put(bu, entry);

        // save it out
        saveAccounts();
    }

    /**
     * Serializes the entire map on each call; accounts are the only record saved with the flag
     * false.
     */
    private void saveAccounts()
    {
        keychain.save(accountsKeyName, JsonSerializer.toString(accounts), false);
    }

    private void saveDevice()
    {
        keychain.save(deviceKeyName, JsonSerializer.toString(device), true);
    }

    private void saveContents()
    {
        storage.save(contents);
    }

    private void saveTokens()
    {
        keychain.save(tokensKeyName, JsonSerializer.toString(accessTokens), true);
    }

    /**
     * Builds the file name from the same "config_v2" base that load passes to storage.open, so it
     * targets the file this class loads for that id.
     */
    public static void deleteConfigFile(GDirectory d, String id)
    {
        d.deleteFile(ConfigStorage.buildFileName(id, Helpers.staticString("config_v2")));
    }

    /**
     * Hashes the platform app id so key names depend on the app without holding its raw id.
     */
    public static String computeAppIdHash(GContextHolder contextHolder)
    {
        String appId = Platform.getAppId(contextHolder.getContext());
        appId = Platform.sha1(appId);
        return appId;
    }

    /**
     * Expects a base URL already passed through prepareBaseUrlConfig; returns null when accounts
     * was never loaded.
     */
    public GPrimitive getAccountPrimitive(String baseUrl)
    {
        return (accounts == null) ? (null) : accounts.get(baseUrl);
    }

////////////////////////////////////////
// GConfigPrivate Interface
////////////////////////////////////////

    @Override
    public void addCustomSupportedServer(String baseServerUrl)
    {
        // Empty input is ignored, and an exact duplicate returns before the cache is touched.
        // Strings are stored as given and normalized only when the list is rebuilt, so "a.example"
        // and "a.example/" count as different entries here.
        if (Helpers.isEmpty(baseServerUrl))
        {
            return;
        }
        if (customSupportedServers == null)
        {
            customSupportedServers = new GVector<>();
        }
        else
        {
            int count = customSupportedServers.size();
            for (int i = 0; i < count; i++)
            {
                if (Helpers.safeEquals(customSupportedServers.elementAt(i), baseServerUrl))
                {
                    return;
                }
            }
        }

        customSupportedServers.addElement(baseServerUrl);
        // Clears the cache so the next getSupportedServersAndSchemes call includes the new entry.
        supportedServers = null;
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    /**
     * Changes memory only; the value is written on the next save. The event goes out only after
     * start.
     */
    @Override
    public void allowLocationSharing(boolean allowed)
    {
        contents.put(shareLocationKey, allowed);
        // notify the API client
        if (briroto != null)
        {
            eventsOccurred(briroto, 11, 2, null);
        }
    }

    /**
     * Unlike allowLocationSharing, no event is fired here.
     */
    @Override
    public void allowSpeedSharing(boolean allowed)
    {
        contents.put(shareSpeedKey, allowed);
    }

    @Override
    public boolean areAccountsLinked()
    {
        return accountsLinked;
    }

    /**
     * Read from contents on each call; setCardsEnabled does not clear the supported-server cache.
     */
    @Override
    public boolean areCardsEnabled()
    {
        return contents.getBool(Helpers.staticString("g.cards"));
    }

    @Override
    public boolean arePoisEnabled()
    {
        return contents.getBool(Helpers.staticString("g.pois"));
    }

    @Override
    public void associateContext(long contextCode, Object context)
    {
        sink.associateContext(contextCode, context);
    }

    @Override
    public void clearContext(long contextCode)
    {
        sink.clearContext(contextCode);
    }

    /**
     * Removes one registration for the current base URL and saves the device; a missing pushV2
     * map, an empty regId or no entry for this server returns without writing.
     */
    @Override
    public void clearRegistrationToken(String regId)
    {
        GPrimitive pushes = device.get(Helpers.staticString("pushV2"));
        if (pushes == null || Helpers.isEmpty(regId))
        {
            return;
        }
        GPrimitive push = pushes.get(baseUrl);
        if (push == null)
        {
            return;
        }
        push.remove(regId);
        saveDevice();
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        this.sink.deriveContext(sink);
    }

    /**
     * Records the time, app version and API version under "g.instDsbld" and saves at once.
     * isInstanceDisabled clears the mark when the app version differs, so it lasts until the app
     * version changes. briroto must be set by start.
     */
    @Override
    public void disableInstance()
    {
        GPrimitive diag = new Primitive(2);
        diag.put(Helpers.staticString("ts"), briroto.getTime());
        diag.put(Helpers.staticString("av"), Platform.getAppVersion(briroto.getContextHolder().getContext()));
        diag.put(Helpers.staticString("pv"), briroto.getApiVersion());
        contents.put(Helpers.staticString("g.instDsbld"), diag);
        saveContents();
    }

    @Override
    public void eventsOccurred(GBriroto sink, int type, int code, Object target)
    {
        this.sink.eventsOccurred(Helpers.wrapThis(this), sink, type, code, target);
    }

    /**
     * Removes only the current base URL's token and rewrites the token record.
     */
    @Override
    public void forgetAccessToken()
    {
        accessTokens.remove(baseUrl);
        saveTokens();
    }

    /**
     * Returns the token for the current baseUrl while its "valid" time is not earlier than
     * briroto.getTime(). An expired token is removed and saved out, and null is returned. briroto
     * must be set by start first.
     */
    @Override
    public String getAccessToken()
    {
        GPrimitive token = accessTokens.get(baseUrl);
        if (token == null)
        {
            return null;
        }
        long validForTime = token.getLong(Helpers.staticString("valid"));
        long now = briroto.getTime();
        // With valid 1000, a now of 1001 removes the token and returns null; a now of 1000 still
        // returns it.
        if (validForTime < now)
        {
            forgetAccessToken();
            return null;
        }
        return token.getString(Helpers.staticString("token"));
    }

    /**
     * Applies the same cleanup and preparation as saveAccount, so a lookup reaches the key an
     * account was saved under; returns null when cleanupBaseUrl rejects the input.
     */
    @Override
    public GPrimitive getAccount(String baseUrl)
    {
        baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        if (baseUrl == null)
        {
            return null;
        }
        baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);
        GPrimitive account = getAccountPrimitive(baseUrl);
        return account;
    }

    @Override
    public long getAccountCreationTime()
    {
        return contents.getLong(Helpers.staticString("g.accCrtd"));
    }

    @Override
    public GPrimitive getAccounts()
    {
        return accounts;
    }

    @Override
    public String getActiveSharingNotificationMessage()
    {
        return contents.getString(Helpers.staticString("g.notifMsg"));
    }

    /**
     * Returns a map from regId to token for current-version registrations more than a week old,
     * null when this server has none at all, and an empty map when none qualify. Registrations
     * from other app versions are skipped here, not removed.
     */
    @Override
    public GPrimitive getAllRegistrationTokens()
    {
        GPrimitive pushes = device.get(Helpers.staticString("pushV2"));
        // pushes is not null-checked; loadDevice ensures the "pushV2" entry exists.
        GPrimitive push = pushes.get(baseUrl);
        if (push == null || push.size() == 0)
        {
            return null;
        }
        String appVersion = getEncodedAppVersion();
        long weekAgo = Concurrent.getTime() - 604800000L;
        GPrimitive expired = new Primitive(2);
        Enumeration<String> e = push.getKeys();
        while (e.hasMoreElements())
        {
            String regId = e.nextElement();
            GPrimitive reg = push.get(regId);
            String regAppVersion = reg.getString(Helpers.staticString("ver"));
            long regTimestamp = reg.getLong(Helpers.staticString("ts"));
            // With now 1,000,000,000, weekAgo is 395,200,000: a registration stamped 300,000,000
            // qualifies and one stamped 400,000,000 does not.
            if (Helpers.safeEquals(regAppVersion, appVersion) && (regTimestamp < weekAgo))
            {
                String token = reg.getString(Helpers.staticString("id"));
                expired.put(regId, token);
            }
        }
        return expired;
    }

    @Override
    public String getConfigLabel()
    {
        return contents.getString(Helpers.staticString("g.cfgLabel"));
    }

    @Override
    public GPrimitive getContents()
    {
        return contents;
    }

    @Override
    public Object getContext(long contextCode)
    {
        return sink.getContext(contextCode);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    /**
     * Uses the stored baseUrl, which load passed through prepareBaseUrlConfig but not
     * cleanupBaseUrl.
     */
    @Override
    public GPrimitive getCurrentAccount()
    {
        GPrimitive baseUrlPrimitive = getAccountPrimitive(baseUrl);
        return baseUrlPrimitive;
    }

    @Override
    public long getDebugLevel()
    {
        return contents.getLong(Helpers.staticString("g.dbgLog"));
    }

    @Override
    public int getDeleteAfterComplete()
    {
        return (int)contents.getLong(Helpers.staticString("g.delAfCom"));
    }

    @Override
    public String getDeviceId()
    {
        return device.getString(Helpers.staticString("id"));
    }

    @Override
    public GPrimitive getDirectionsProvider()
    {
        return contents.get(Helpers.staticString("g.dirProv"));
    }

    @Override
    public int getExpireOnArrival()
    {
        return (int)contents.getLong(Helpers.staticString("g.expOnAr"));
    }

    @Override
    public long getFileLevel()
    {
        return contents.getLong(Helpers.staticString("g.fileLog"));
    }

    @Override
    public long getGetRate()
    {
        return contents.getLong(Helpers.staticString("g.getRt"));
    }

    /**
     * A fixed value, not read from contents, so no setter changes it.
     */
    @Override
    public long getInviteLifetime()
    {
        return 172800000L;
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public long getLogUploadFrequency()
    {
        return contents.getLong(Helpers.staticString("g.logUpFrq"));
    }

    @Override
    public String getLogUrl()
    {
        return contents.getString(Helpers.staticString("g.logUrl"));
    }

    @Override
    public int getMaximumNicknameLength()
    {
        return (int)contents.getLong(Helpers.staticString("g.mxNmLen"));
    }

    @Override
    public long getMaximumTicketDuration()
    {
        return contents.getLong(Helpers.staticString("g.mxTktLen"));
    }

    @Override
    public GPrimitive getPlacesProvider()
    {
        return contents.get(Helpers.staticString("g.plcProv"));
    }

    @Override
    public int getPostRatePeriod()
    {
        return (int)contents.getLong(Helpers.staticString("g.ptRtPrd"));
    }

    /**
     * Returns a token only when the registration carries the current encoded app version and is no
     * older than a week; a stale registration is removed and the device saved before null is
     * returned.
     */
    @Override
    public String getRegistrationToken(String regId)
    {
        if (Helpers.isEmpty(regId))
        {
            return null;
        }
        GPrimitive pushes = device.get(Helpers.staticString("pushV2"));
        GPrimitive push = pushes.get(baseUrl);
        if (push == null)
        {
            return null;
        }
        GPrimitive reg = push.get(regId);
        if (reg == null)
        {
            return null;
        }
        String appVersion = getEncodedAppVersion();
        String regAppVersion = reg.getString(Helpers.staticString("ver"));
        if (!Helpers.safeEquals(appVersion, regAppVersion))
        {
            push.remove(regId);
            saveDevice();
            return null;
        }
        long regTimestamp = reg.getLong(Helpers.staticString("ts"));
        // A registration exactly one week old is still returned, since the test is strictly
        // less-than; one millisecond later it is removed.
        if (regTimestamp + 604800000L < Concurrent.getTime())
        {
            push.remove(regId);
            saveDevice();
            return null;
        }
        String token = reg.getString(Helpers.staticString("id"));
        return token;
    }

    /**
     * Builds the list once and caches it. Order: this server's configured hosts from "g.iurls" (or
     * two defaults), card hosts when cards are enabled, six app schemes, then custom entries.
     * addCustomSupportedServer and setSupportedServers clear the cache; other inputs such as the
     * cards flag take effect only when the list is rebuilt.
     */
    @Override
    public GArray<String> getSupportedServersAndSchemes()
    {
        if (supportedServers == null)
        {
            GVector<String> temp = new GVector<>();

            // get the lookup table
            GPrimitive lookup = contents.get(Helpers.staticString("g.iurls"));
            if (lookup != null)
            {
                // get the user configured servers for this user
                lookup = lookup.get(baseUrl);
            }
            // Defaults apply when there is no table at all or no entry for the current base URL.
            if (lookup == null)
            {
                // default servers
                temp.addElement(Helpers.staticString("locshare.example/"));
                temp.addElement(Helpers.staticString("locshare-short.example/"));
            }
            else
            {
                // user specified servers
                String slash = Helpers.staticString("/");
                // Only the keys of the server table are used; their values are ignored. A key
                // "maps.example" becomes "maps.example/".
                Enumeration<String> e = lookup.getKeys();
                while (e.hasMoreElements())
                {
                    String server = e.nextElement();
                    if (!server.endsWith(slash))
                    {
                        server = server + slash;
                    }
                    temp.addElement(server);
                }
            }

            // card servers, when cards are enabled
            if (areCardsEnabled())
            {
                temp.addElement(Helpers.staticString("loccards.example/"));
                temp.addElement(Helpers.staticString("sandbox.loccards.example/"));
            }

            // app URL schemes
            temp.addElement(Helpers.staticString("locshare:"));
            temp.addElement(Helpers.staticString("locshare2:"));
            temp.addElement(Helpers.staticString("locshare3:"));
            temp.addElement(Helpers.staticString("locshare4:"));
            temp.addElement(Helpers.staticString("locshare5:"));
            temp.addElement(Helpers.staticString("locshare6:"));

            // custom configured servers
            if (null != customSupportedServers)
            {
                int count = customSupportedServers.size();
                for (int i = 0; i < count; i++)
                {
                    String custom = customSupportedServers.elementAt(i);
                    // Entries ending in ":" are treated like schemes and kept as is: "myapp:"
                    // stays, while "host.example" becomes "host.example/".
                    if (!custom.endsWith("/") && !custom.endsWith(":"))
                    {
                        custom = custom + "/";
                    }
                    temp.addElement(custom);
                }
            }
            supportedServers = temp;
        }
        return supportedServers;
    }

    /**
     * Picks one of two fixed lengths by the track trimming flag.
     */
    @Override
    public long getTrackTrimLength()
    {
        return isTrackTrimmingEnabled() ?
            (600000L) : (604800000L);
    }

    @Override
    public String getViewerToken()
    {
        return contents.getString(Helpers.staticString("g.viewer"));
    }

    @Override
    public GPrimitive getXoaProfile()
    {
        return contents.get(Helpers.staticString("g.advXoaPrf"));
    }

    @Override
    public boolean hasCardBeenCreated()
    {
        return cardCreated;
    }

    /**
     * True when no version record exists, or when the app version, OS version or API version
     * differs from the one saved by saveConfigVersionInfo. briroto must be set by start.
     */
    @Override
    public boolean hasConfigVersionChanged()
    {
        GPrimitive diag = contents.get(Helpers.staticString("g.cfgVer"));
        if (diag == null)
        {
            return true;
        }
        String av = Platform.getAppVersion(briroto.getContextHolder().getContext());
        String ov = Platform.getOsVersion();
        String pv = briroto.getApiVersion();
        return !Helpers.safeEquals(diag.getString(Helpers.staticString("av")), av) ||
               !Helpers.safeEquals(diag.getString(Helpers.staticString("ov")), ov) ||
               !Helpers.safeEquals(diag.getString(Helpers.staticString("pv")), pv);
    }

    @Override
    public boolean hasContext(long contextCode)
    {
        return sink.hasContext(contextCode);
    }

    @Override
    public boolean hasPoiBeenCreated()
    {
        return poiCreated;
    }

    @Override
    public boolean hasTicketBeenSent()
    {
        return ticketSent;
    }

    @Override
    public boolean isAccuracyPluggedHigh()
    {
        return contents.getBool(Helpers.staticString("g.accPlgHg"));
    }

    @Override
    public boolean isAccuracyStationaryLow()
    {
        return contents.getBool(Helpers.staticString("g.accStLw"));
    }

    @Override
    public boolean isCardPollingEnabled()
    {
        return cardPollingEnabled;
    }

    @Override
    public boolean isCardRefreshEnabled()
    {
        return cardRefreshEnabled;
    }

    @Override
    public boolean isDebug()
    {
        return contents.getBool(Helpers.staticString("g.debug"));
    }

    @Override
    public boolean isDiagnosticDataEnabled()
    {
        return contents.getBool(Helpers.staticString("g.diagDat"));
    }

    @Override
    public boolean isEnterprise()
    {
        return contents.getBool(Helpers.staticString("g.isEnterprise"));
    }

    @Override
    public boolean isFirstLaunch()
    {
        return firstLaunch;
    }

    /**
     * A read with a side effect: an app version differing from the one recorded by disableInstance
     * clears the mark and saves contents before returning false.
     */
    @Override
    public boolean isInstanceDisabled()
    {
        // look up key
        GPrimitive diag = contents.get(Helpers.staticString("g.instDsbld"));
        if (diag == null)
        {
            // not currently marked as disabled
            return false;
        }

        // mark as enabled if the app version has changed
        String targetAV = diag.getString(Helpers.staticString("av"));
        String av = Platform.getAppVersion(briroto.getContextHolder().getContext());
        if (!Helpers.safeEquals(targetAV, av))
        {
            contents.remove(Helpers.staticString("g.instDsbld"));
            saveContents();
            return false;
        }
        return true;
    }

    @Override
    public boolean isInvitePollPushEnabled()
    {
        return contents.getBool(Helpers.staticString("g.invPolPsh"));
    }

    @Override
    public boolean isLocalChatNotificationsEnabled()
    {
        return contents.getBool(Helpers.staticString("g.locChatNotif"));
    }

    @Override
    public boolean isPostRatePluggedHigh()
    {
        return contents.getBool(Helpers.staticString("g.ptRtPlgHg"));
    }

    @Override
    public boolean isPostRateStationaryLow()
    {
        return contents.getBool(Helpers.staticString("g.ptRtStLw"));
    }

    @Override
    public boolean isPublicGroupAutoWatched()
    {
        return contents.getBool(Helpers.staticString("g.pGrAWa"));
    }

    @Override
    public boolean isRemoteLoggingEnabled()
    {
        return contents.getBool(Helpers.staticString("g.remoteLog"));
    }

    /**
     * Empty input, or a call before load has set contents and baseUrl, counts as supported. The
     * server gets the same trailing "/" rule as custom entries, so "host.example" matches
     * "host.example/". The match is exact and case-sensitive.
     */
    @Override
    public boolean isServerSupported(String server)
    {
        // support unconfigured servers by default
        if (Helpers.isEmpty(server) || (contents == null) || (baseUrl == null))
        {
            return true;
        }
        // make sure the server ends with a separator
        if (!server.endsWith("/") && !server.endsWith(":"))
        {
            server = server + "/";
        }
        // look for this server
        boolean supported = false;
        GArray<String> servers = getSupportedServersAndSchemes();
        int serverCount = servers.length();
        for (int i = 0; i < serverCount; i++)
        {
            if (servers.at(i).equals(server))
            {
                supported = true;
                break;
            }
        }
        return supported;
    }

    @Override
    public boolean isSharingLocation()
    {
        return contents.getBool(shareLocationKey);
    }

    @Override
    public boolean isSharingSpeed()
    {
        return contents.getBool(shareSpeedKey);
    }

    @Override
    public boolean isTrackTrimmingEnabled()
    {
        return contents.getBool(Helpers.staticString("g.tkTrmEn"));
    }

    /**
     * Order matters: existence is checked before storage.load, key names are built before the
     * keychain is read, setDefaults needs contents and fills null accounts or tokens, and
     * loadDevice runs last because device may still be null. On a first launch wipeAccounts leaves
     * an empty device, so loadDevice skips migration and only adds an id and pushV2.
     */
    @Override
    public void load(GContextHolder contextHolder, String ownerId, String baseUrl, String accountKey)
    {
        // store values
        this.contextHolder = contextHolder;
        this.ownerId = ownerId;
        this.baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);
        this.accountKey = accountKey;
        this.appIdHash = computeAppIdHash(contextHolder);

        // start storage engine and load contents
        storage.open(this.contextHolder, this.ownerId, null, Helpers.staticString("config_v2"));
        // Must be evaluated before storage.load, which may create contents even when no file
        // exists.
        firstLaunch = !storage.exists();
        contents = storage.load();

        // compute file names
        deviceKeyName = ConfigStorage.buildKeyName(ownerId, appIdHash, deviceFileName);
        accountsKeyName = ConfigStorage.buildKeyName(ownerId, null, accountsFileName);
        tokensKeyName = ConfigStorage.buildKeyName(ownerId, appIdHash, tokensFileName);

        // try to load secure data (depending on if this was a fresh install or not)
        keychain = HalFactory.openKeychain(this.contextHolder.getContext(), ownerId);
        if (!firstLaunch)
        {
            // try to load device information
            String data = keychain.load(deviceKeyName, true);
            // Absent data leaves null here, which setDefaults or loadDevice later replaces with an
            // empty or migrated record.
            device = Helpers.isEmpty(data) ? null : JsonSerializer.toPrimitive(data);

            // try to load account information
            data = keychain.load(accountsKeyName, false);
            accounts = Helpers.isEmpty(data) ? null : JsonSerializer.toPrimitive(data);

            // try to load token information
            data = keychain.load(tokensKeyName, true);
            accessTokens = Helpers.isEmpty(data) ? null : JsonSerializer.toPrimitive(data);
        }
        else
        {
            // don't trust previously saved accounts
            wipeAccounts();
        }

        // make sure various default members get initialized
        setDefaults();

        // we always need to load the device object
        loadDevice();
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    /**
     * Writes all four stores at once; stop and a first-launch start both rely on it.
     */
    @Override
    public void save()
    {
        saveContents();
        saveDevice();
        saveAccounts();
        saveTokens();
    }

    /**
     * validForTime is an absolute time on the briroto.getTime() clock, not a duration.
     * getAccessToken compares it directly against now.
     */
    @Override
    public void saveAccessToken(String token, long validForTime)
    {
        // Replaces any token for the current base URL; a caller wanting a lifetime passes now plus
        // that lifetime.
        GPrimitive tokenData = new Primitive(2);
        tokenData.put(Helpers.staticString("token"), token);
        tokenData.put(Helpers.staticString("valid"), validForTime);
        accessTokens.put(baseUrl, tokenData);
        saveTokens();
    }

    /**
     * Silently drops the call when cleanupBaseUrl returns null.
     */
    @Override
    public void saveAccount(String baseUrl, String key, String username, String password)
    {
        // cleanup base url
        baseUrl = UrlParser.cleanupBaseUrl(baseUrl);
        if (baseUrl == null)
        {
            return;
        }
        baseUrl = UrlParser.prepareBaseUrlConfig(baseUrl);

        // save the account
        saveAccountEntry(baseUrl, key, username, password);
    }

    /**
     * Reuses the existing record object and overwrites its three fields, then saves;
     * hasConfigVersionChanged then returns false until a version changes.
     */
    @Override
    public void saveConfigVersionInfo()
    {
        GPrimitive diag = contents.get(Helpers.staticString("g.cfgVer"));
        if (diag == null)
        {
            diag = CoreFactory.createPrimitive(2);
        }
        diag.put(Helpers.staticString("av"), Platform.getAppVersion(briroto.getContextHolder().getContext()));
        diag.put(Helpers.staticString("ov"), Platform.getOsVersion());
        diag.put(Helpers.staticString("pv"), briroto.getApiVersion());
        contents.put(Helpers.staticString("g.cfgVer"), diag);
        saveContents();
    }

    @Override
    public void saveCurrentAccount(String username, String password)
    {
        // Uses the base URL and account key stored by load, skipping the cleanup that saveAccount
        // applies.
        saveAccountEntry(baseUrl, accountKey, username, password);
    }

    @Override
    public void saveCurrentDeviceId(String deviceId)
    {
        // An empty id leaves an existing device record unchanged; otherwise the id is replaced and
        // the device saved.
        if (Helpers.isEmpty(deviceId) && device != null)
        {
            return;
        }
        device.put(Helpers.staticString("id"), deviceId);
        saveDevice();
    }

    /**
     * Replaces any registration under regId for the current server, creating that server's map on
     * first use. The timestamp comes from Concurrent.getTime, the same clock the expiry checks
     * use, and the version tag is what getRegistrationToken compares.
     */
    @Override
    public void saveRegistrationToken(String regId, String token)
    {
        GPrimitive pushes = device.get(Helpers.staticString("pushV2"));
        if (pushes == null || Helpers.isEmpty(regId))
        {
            return;
        }
        GPrimitive push = pushes.get(baseUrl);
        if (push == null)
        {
            push = new Primitive(2);
            pushes.put(baseUrl, push);
        }
        GPrimitive reg = new Primitive(2);
        reg.put(Helpers.staticString("ts"), Concurrent.getTime());
        reg.put(Helpers.staticString("id"), token);
        reg.put(Helpers.staticString("ver"), getEncodedAppVersion());
        push.put(regId, reg);
        saveDevice();
    }

    /**
     * Changes memory only; written on the next save.
     */
    @Override
    public void setAccountCreationTime(long accountCreationTime)
    {
        contents.put(Helpers.staticString("g.accCrtd"), accountCreationTime);
    }

    @Override
    public void setAccountsLinked(boolean accountsLinked)
    {
        // An unchanged value returns early, so it causes neither a save nor an event.
        if (accountsLinked == this.accountsLinked)
        {
            return;
        }
        this.accountsLinked = accountsLinked;
        contents.put(Helpers.staticString("g.accLnkd"), this.accountsLinked);
        saveContents();
        // notify the API client
        if (briroto != null)
        {
            eventsOccurred(briroto, 11, 8, null);
        }
    }

    @Override
    public void setAccuracyPluggedHigh(boolean pluggedHigh)
    {
        contents.put(Helpers.staticString("g.accPlgHg"), pluggedHigh);
    }

    @Override
    public void setAccuracyStationaryLow(boolean stationaryLow)
    {
        contents.put(Helpers.staticString("g.accStLw"), stationaryLow);
    }

    @Override
    public void setActiveSharingNotificationMessage(String message)
    {
        contents.put(Helpers.staticString("g.notifMsg"), message);
    }

    @Override
    public void setAutoWatchPublicGroup(boolean autoWatch)
    {
        contents.put(Helpers.staticString("g.pGrAWa"), autoWatch);
    }

    /**
     * Saves on change like setAccountsLinked, but fires no event.
     */
    @Override
    public void setCardCreated(boolean cardCreated)
    {
        if (cardCreated == this.cardCreated)
        {
            return;
        }
        this.cardCreated = cardCreated;
        contents.put(Helpers.staticString("g.crdCrtd"), this.cardCreated);
        saveContents();
    }

    @Override
    public void setCardPollingEnabled(boolean cardPollingEnabled)
    {
        if (cardPollingEnabled == this.cardPollingEnabled)
        {
            return;
        }
        this.cardPollingEnabled = cardPollingEnabled;
        contents.put(Helpers.staticString("g.crdPoll"), this.cardPollingEnabled);
        saveContents();
    }

    @Override
    public void setCardRefreshEnabled(boolean cardRefreshEnabled)
    {
        if (cardRefreshEnabled == this.cardRefreshEnabled)
        {
            return;
        }
        this.cardRefreshEnabled = cardRefreshEnabled;
        contents.put(Helpers.staticString("g.crdRfr"), this.cardRefreshEnabled);
        saveContents();
    }

    @Override
    public void setCardsEnabled(boolean cardsEnabled)
    {
        contents.put(Helpers.staticString("g.cards"), cardsEnabled);
    }

    @Override
    public void setConfigLabel(String label)
    {
        contents.put(Helpers.staticString("g.cfgLabel"), label);
    }

    @Override
    public void setDebug(boolean debug)
    {
        contents.put(Helpers.staticString("g.debug"), debug);
    }

    /**
     * Matching ignores case: "Warning" gives 4, while "verbose" or an empty string gives 7.
     */
    @Override
    public void setDebugLevel(String level)
    {
        // convert to level
        long dbgLv = parseDebugLevel(level);

        // set log level
        contents.put(Helpers.staticString("g.dbgLog"), dbgLv);
    }

    /**
     * Writes only when the value differs from the current one; nothing is saved and no event
     * fires.
     */
    @Override
    public void setDeleteAfterComplete(int deleteAfterComplete)
    {
        int existing = getDeleteAfterComplete();
        if (existing != deleteAfterComplete)
        {
            contents.put(Helpers.staticString("g.delAfCom"), deleteAfterComplete);
        }
    }

    @Override
    public void setDiagnosticDataEnabled(boolean enabled)
    {
        contents.put(Helpers.staticString("g.diagDat"), enabled);
    }

    /**
     * Accepts src 1 or 4 as given; src 3 also needs "data" holding both "app_id" and "app_code";
     * any other src is rejected. For example src 3 with only "app_id" returns false and stores
     * nothing. A provider is saved only when accepted.
     */
    @Override
    public boolean setDirectionsProvider(GPrimitive provider)
    {
        if (null == provider)
        {
            return false;
        }
        long source = provider.getLong(Helpers.staticString("src"));
        switch ((int)source)
        {
            case 1:
            case 4:
                break;
            case 3:
                GPrimitive data = provider.get(Helpers.staticString("data"));
                if (null == data)
                {
                    return false;
                }
                if (!data.hasKey(Helpers.staticString("app_id")) || !data.hasKey(Helpers.staticString("app_code")))
                {
                    return false;
                }
                break;
            default:
                return false;
        }
        contents.put(Helpers.staticString("g.dirProv"), provider);
        saveContents();
        return true;
    }

    @Override
    public void setEnterpriseFlag(boolean isEnterprise)
    {
        contents.put(Helpers.staticString("g.isEnterprise"), isEnterprise);
    }

    /**
     * The event fires only when the value actually changes and start has supplied briroto.
     */
    @Override
    public void setExpireOnArrival(int expireOnArrival)
    {
        int existing = getExpireOnArrival();
        if (existing != expireOnArrival)
        {
            // Like the other plain setters, this stays in memory until the next save.
            contents.put(Helpers.staticString("g.expOnAr"), expireOnArrival);
            // notify the API client
            if (briroto != null)
            {
                eventsOccurred(briroto, 11, 1, null);
            }
        }
    }

    @Override
    public void setFileLevel(String level)
    {
        // convert to level
        long fileLv = parseDebugLevel(level);

        // set log level
        contents.put(Helpers.staticString("g.fileLog"), fileLv);
    }

    @Override
    public void setForceRefresh(boolean forceRefresh)
    {
        contents.put(Helpers.staticString("g.frcRfr"), forceRefresh);
    }

    @Override
    public void setInvitePollPushEnabled(boolean invitePollPush)
    {
        contents.put(Helpers.staticString("g.invPolPsh"), invitePollPush);
    }

    @Override
    public void setLocalChatNotificationsEnabled(boolean enabled)
    {
        contents.put(Helpers.staticString("g.locChatNotif"), enabled);
    }

    @Override
    public void setLogUploadFrequency(long logUploadFrequency)
    {
        contents.put(Helpers.staticString("g.logUpFrq"), logUploadFrequency);
    }

    @Override
    public void setLogUrl(String logUrl)
    {
        contents.put(Helpers.staticString("g.logUrl"), logUrl);
    }

    @Override
    public void setMaximumNicknameLength(int maximumNicknameLength)
    {
        contents.put(Helpers.staticString("g.mxNmLen"), maximumNicknameLength);
    }

    @Override
    public void setMaximumTicketDuration(long maximumTicketDuration)
    {
        contents.put(Helpers.staticString("g.mxTktLen"), maximumTicketDuration);
    }

    /**
     * Accepts src 0 as given; src 1 needs "data" holding both "app_id" and "app_code"; any other
     * src returns false without storing. Saves only on success.
     */
    @Override
    public boolean setPlacesProvider(GPrimitive provider)
    {
        if (null == provider)
        {
            return false;
        }
        long source = provider.getLong(Helpers.staticString("src"));
        switch ((int)source)
        {
            case 0:
                break;
            case 1:
                GPrimitive data = provider.get(Helpers.staticString("data"));
                if (null == data)
                {
                    return false;
                }
                if (!data.hasKey(Helpers.staticString("app_id")) || !data.hasKey(Helpers.staticString("app_code")))
                {
                    return false;
                }
                break;
            default:
                return false;
        }
        contents.put(Helpers.staticString("g.plcProv"), provider);
        saveContents();
        return true;
    }

    @Override
    public void setPoiCreated(boolean poiCreated)
    {
        if (poiCreated == this.poiCreated)
        {
            return;
        }
        this.poiCreated = poiCreated;
        contents.put(Helpers.staticString("g.poiCrtd"), this.poiCreated);
        saveContents();
    }

    @Override
    public void setPoisEnabled(boolean poisEnabled)
    {
        contents.put(Helpers.staticString("g.pois"), poisEnabled);
    }

    @Override
    public void setPostRatePeriod(int postRatePeriod)
    {
        contents.put(Helpers.staticString("g.ptRtPrd"), postRatePeriod);
    }

    @Override
    public void setPostRatePluggedHigh(boolean pluggedHigh)
    {
        contents.put(Helpers.staticString("g.ptRtPlgHg"), pluggedHigh);
    }

    @Override
    public void setPostRateStationaryLow(boolean stationaryLow)
    {
        contents.put(Helpers.staticString("g.ptRtStLw"), stationaryLow);
    }

    @Override
    public void setRemoteLoggingEnabled(boolean remoteLog)
    {
        contents.put(Helpers.staticString("g.remoteLog"), remoteLog);
    }

    /**
     * Stores the table under the current base URL, creating "g.iurls" on first use; its keys
     * become the server list in getSupportedServersAndSchemes. Nothing is saved here.
     */
    @Override
    public void setSupportedServers(GPrimitive servers)
    {
        // get the supported servers lookup table
        GPrimitive lookup = contents.get(Helpers.staticString("g.iurls"));
        if (lookup == null)
        {
            // create it if necessary
            lookup = new Primitive(2);
            contents.put(Helpers.staticString("g.iurls"), lookup);
        }

        // set the servers and flush the cache
        lookup.put(baseUrl, servers);
        supportedServers = null;
    }

    @Override
    public void setTicketSent(boolean ticketSent)
    {
        // Same pattern as setAccountsLinked: no change means no save and no event.
        if (ticketSent == this.ticketSent)
        {
            return;
        }
        this.ticketSent = ticketSent;
        contents.put(Helpers.staticString("g.tkSt"), this.ticketSent);
        saveContents();
        // notify the API client
        if (briroto != null)
        {
            eventsOccurred(briroto, 11, 4, null);
        }
    }

    @Override
    public void setTrackTrimmingEnabled(boolean enabled)
    {
        contents.put(Helpers.staticString("g.tkTrmEn"), enabled);
    }

    @Override
    public void setViewerToken(String token)
    {
        contents.put(Helpers.staticString("g.viewer"), token);
    }

    /**
     * A null profile is ignored; the event uses the same type and code as setExpireOnArrival.
     */
    @Override
    public void setXoaProfile(GPrimitive prf)
    {
        if (prf == null)
        {
            return;
        }
        contents.put(Helpers.staticString("g.advXoaPrf"), prf);
        // notify the API client
        if (briroto != null)
        {
            eventsOccurred(briroto, 11, 1, null);
        }
    }

    @Override
    public boolean shouldForceRefresh()
    {
        return contents.getBool(Helpers.staticString("g.frcRfr"));
    }

    /**
     * Must follow load. On a first launch the save writes the defaults from setDefaults and the
     * device with its newly generated id, which load itself did not persist.
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // store briroto
        this.briroto = briroto;

        // if this was a "first" launch then call save to make sure we write out all of
        // those default values and save the device, account, tokens as well
        if (firstLaunch)
        {
            save();
        }
    }

    /**
     * Calling this before start, or a second time, does nothing because briroto is null then.
     */
    @Override
    public void stop()
    {
        // make sure we're stopped
        if (briroto == null)
        {
            return;
        }

        // make sure we get everything up to date
        save();

        // stop storage engine
        storage.stop();

        // clear briroto
        briroto = null;
    }

    /**
     * True when "g.frcGlyProx" forces it, or when HalFactory reports proximity as unreliable for
     * this context; with the flag false the platform check alone decides.
     */
    @Override
    public boolean useBrirotoProximity()
    {
        return contents.getBool(Helpers.staticString("g.frcGlyProx")) || !HalFactory.isProximityReliable(contextHolder.getContext());
    }

    /**
     * Removes the three keychain records and replaces the in-memory copies with empty maps. The
     * device loses its id and pushV2 entries, so loadDevice must run afterwards to restore them,
     * as load does.
     */
    @Override
    public void wipeAccounts()
    {
        keychain.remove(deviceKeyName, true);
        keychain.remove(accountsKeyName, false);
        keychain.remove(tokensKeyName, true);
        device = new Primitive(2);
        accounts = new Primitive(2);
        accessTokens = new Primitive(2);
    }

    /**
     * Reads accounts for the given owner without a full load. It overwrites this instance's
     * contextHolder, accountsKeyName and accounts fields, while using a local keychain that leaves
     * the keychain field untouched. It returns null when there is no data or it cannot be parsed,
     * and otherwise delegates to getAccount(baseUrl) for normalization.
     */
    @Override
    public GPrimitive getAccount(GContextHolder contextHolder, String ownerId, String baseUrl)
    {
        this.contextHolder = contextHolder;
        accountsKeyName = ConfigStorage.buildKeyName(ownerId, null, accountsFileName);
        GKeychain keychain = HalFactory.openKeychain(this.contextHolder.getContext(), ownerId);
        String data = keychain.load(accountsKeyName, false);
        if (Helpers.isEmpty(data))
        {
            return null;
        }
        accounts = JsonSerializer.toPrimitive(data);
        if (accounts == null)
        {
            return null;
        }
        return getAccount(baseUrl);
    }

////////////////////////////////////////
// Implementation
////////////////////////////////////////

    // maps a level name to its numeric log level; unknown or empty names turn logging off (7)
    private static long parseDebugLevel(String level)
    {
        long dbgLv;
        if (Helpers.isEmpty(level))
        {
            dbgLv = 7L;
        }
        else if (level.equalsIgnoreCase("info"))
        {
            // The named levels map to 1 through 6 in the order they are checked here.
            dbgLv = 1L;
        }
        else if (level.equalsIgnoreCase("dump"))
        {
            dbgLv = 2L;
        }
        else if (level.equalsIgnoreCase("notice"))
        {
            dbgLv = 3L;
        }
        else if (level.equalsIgnoreCase("warning"))
        {
            dbgLv = 4L;
        }
        else if (level.equalsIgnoreCase("error"))
        {
            dbgLv = 5L;
        }
        else if (level.equalsIgnoreCase("critical"))
        {
            dbgLv = 6L;
        }
        else
        {
            dbgLv = 7L;
        }
        return dbgLv;
    }
}
