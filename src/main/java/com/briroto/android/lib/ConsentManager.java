/*
 * Keeps the user's consent record as a property primitive stored through ConfigStorage, and
 * mirrors it with the server. start opens the store and loads the record. It fires event 28 with
 * mods 1 when the consent state is none, and registers SyncOnStartListener so that syncWithServer
 * runs once authentication is reported. grantConsent and revokeConsent write the record through
 * applyConsent, set requestPending and post a ConsentRequest. Their callbacks clear
 * requestPending, save on success and fire event 28 with a mods value for each outcome. While
 * requestPending is set, restoreFromServer drops server data so it cannot overwrite the local
 * change.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.BaseRequest.RequestListener;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

@SuppressWarnings("unchecked")
class ConsentManager implements GConsentManagerPrivate
{
    /**
     * A new manager is not exempt. exemptFromConsent must be called before start if start is to
     * skip the prompt event and the sync listener.
     */
    public ConsentManager()
    {
        store = new ConfigStorage();
        exempt = false;
    }

    /**
     * Deletes the stored consent file named by ConfigStorage.buildFileName for the given key and
     * the consent_manager name; no instance or opened store is needed.
     */
    public static void deleteStored(GDirectory directory, String key)
    {
        directory.deleteFile(ConfigStorage.buildFileName(key, Helpers.staticString(CONSENT_MANAGER)));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;

        store.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString(CONSENT_MANAGER));
        // load must run before getConsentState, which reads properties. requestPending is reset
        // because no request is in flight at start.
        load();
        requestPending = false;
        // An exempt manager still loads its store, but sends no event and registers no sync
        // listener.
        if (exempt)
        {
            return;
        }

        String consent = getConsentState();
        if (Helpers.safeEquals(consent, BrirotoConstants.USER_CONSENT_NONE()))
        {
            eventsOccurred(briroto, 28, 1, null);
        }

        // sync with the server once the user is authenticated
        syncListener = new SyncOnStartListener(Helpers.wrapThis(this), false);
        // The listener is kept in syncListener so that grantConsent and revokeConsent can remove
        // it before it fires.
        briroto.addListener(syncListener);
    }

    @Override
    public void stop()
    {
        // Clearing briroto makes any later grantConsent return early.
        store.stop();
        briroto = null;
    }

    @Override
    public boolean hasConsent()
    {
        // Exempt counts as consent, because getConsentState returns the exempt value whenever
        // exempt is set.
        return Helpers.safeEquals(getConsentState(), BrirotoConstants.USER_CONSENT_YES()) ||
               Helpers.safeEquals(getConsentState(), BrirotoConstants.USER_CONSENT_EXEMPT());
    }

    @Override
    public String getConsentState()
    {
        // Precedence is exempt first. A null properties object or a missing consent key both give
        // the none value; otherwise the stored string is returned as is.
        if (exempt)
        {
            return BrirotoConstants.USER_CONSENT_EXEMPT();
        }

        if (properties == null)
        {
            return BrirotoConstants.USER_CONSENT_NONE();
        }

        if (properties.hasKey(Helpers.staticString(CONSENT_KEY)))
        {
            return properties.getString(Helpers.staticString(CONSENT_KEY));
        }

        return BrirotoConstants.USER_CONSENT_NONE();
    }

    @Override
    public GPrimitive getProperties()
    {
        return properties;
    }

    @Override
    public void exemptFromConsent(boolean exemptFromConsent)
    {
        exempt = exemptFromConsent;
    }

    @Override
    public void grantConsent(String type, long partnerId)
    {
        if (briroto == null)
        {
            // not started
            return;
        }

        // A negative partner id, or a type other than subject or guardian, is dropped silently
        // with no event.
        if (partnerId < 0)
        {
            return;
        }

        if (!Helpers.safeEquals(type, BrirotoConstants.CONSENT_TYPE_SUBJECT()) &&
            !Helpers.safeEquals(type, BrirotoConstants.CONSENT_TYPE_GUARDIAN()))
        {
            return;
        }

        // The in-memory record changes at once, so getConsentState reports yes before the server
        // answers. Only fireGranted saves it.
        applyConsent(true, type, partnerId);
        Debug.updateLoggingConsent(BrirotoConstants.USER_CONSENT_YES());

        requestPending = true;

        // while authentication is pending, wait until the user is authenticated before posting to the server
        GServerPost serverPost = briroto.getServerPost();
        if (serverPost.getAuthState() == 1)
        {
            // The grant listener replaces the start-up sync listener, and authenticate is called
            // so that the grant is posted once event 1 with bit 4 arrives.
            SyncOnStartListener listener = new SyncOnStartListener(Helpers.wrapThis(this), true);
            briroto.addListener(listener);
            if (syncListener != null)
            {
                briroto.removeListener(syncListener);
                syncListener = null;
            }
            serverPost.authenticate();
        }
        else
        {
            // Otherwise the record is posted straight away. GrantCallback fires granted on success
            // and calls fireAuthError on failure.
            serverPost.invokeEndpoint(new ConsentRequest(new GrantCallback(Helpers.wrapThis(this)), properties), true);
        }
    }

    @Override
    public void revokeConsent(long partnerId)
    {
        // Unlike grantConsent, this reads briroto without a started check, so it needs start to
        // have run.
        applyConsent(false, null, partnerId);
        Debug.updateLoggingConsent(BrirotoConstants.USER_CONSENT_NO());

        // while authentication is pending, the start-up sync is dropped so that it cannot overwrite
        // the revoke; the server post sends the revoke once signed in
        if (briroto.getServerPost().getAuthState() == 1)
        {
            if (syncListener != null)
            {
                briroto.removeListener(syncListener);
                syncListener = null;
            }
        }

        // requestPending is set before the post, so a sync that answers meanwhile is ignored by
        // restoreFromServer.
        requestPending = true;
        briroto.getServerPost().invokeEndpoint(new ConsentRequest(new RevokeCallback(Helpers.wrapThis(this)), properties), true);
    }

    @Override
    public void syncWithServer()
    {
        // An exempt manager never fetches the record. The answer goes to restoreFromServer, or to
        // fireSyncError on failure.
        if (exempt)
        {
            return;
        }

        ConsentSyncRequest request = new ConsentSyncRequest(new LoadCallback(Helpers.wrapThis(this)));
        briroto.getServerPost().invokeEndpoint(request, false, true);
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int code, int mods, Object target)
    {
        // Dispatches through the sink with this manager as the source.
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, code, mods, target);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        sink.associateContext(key, value);
    }

    @Override
    public void clearContext(long key)
    {
        sink.clearContext(key);
    }

    @Override
    public Object getContext(long key)
    {
        return sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public boolean hasContext(long key)
    {
        return sink.hasContext(key);
    }

    @Override
    public void deriveContext(GEventSink source)
    {
        sink.deriveContext(source);
    }

    /**
     * The failure paths clear requestPending but do not save. The stored copy keeps its old value,
     * while properties keep what applyConsent wrote.
     */
    private void fireAuthError(String error)
    {
        requestPending = false;
        eventsOccurred(briroto, 28, 4, error);
    }

    private void fireRejected(String error)
    {
        requestPending = false;
        eventsOccurred(briroto, 28, 16, error);
    }

    /**
     * The success paths save before firing, so the record is stored by the time listeners run.
     */
    private void fireRevoked()
    {
        requestPending = false;
        save();
        eventsOccurred(briroto, 28, 8, null);
    }

    private void fireGranted()
    {
        requestPending = false;
        save();
        eventsOccurred(briroto, 28, 2, null);
    }

    /**
     * Unlike the grant and revoke outcomes, a sync failure leaves requestPending unchanged.
     */
    private void fireSyncError(String error)
    {
        eventsOccurred(briroto, 28, 64, error);
    }

    private void restoreFromServer(GPrimitive payload)
    {
        if (requestPending)
        {
            // a value was recorded while the request was in flight
            // don't overwrite the current info
            return;
        }

        // Server data is copied only when an id entry is present and not of type 64, and event 28
        // with mods 32 fires either way. For example, a payload without an id leaves properties
        // and storage unchanged but still notifies listeners.
        GPrimitive id = payload.get(Helpers.staticString(CONSENT_ID_KEY));
        if (id != null && 64 != id.type())
        {
            copyField(payload, Helpers.staticString(CONSENT_KEY));
            copyField(payload, Helpers.staticString(CONSENT_CREATED_TIME_KEY));
            copyField(payload, Helpers.staticString(CONSENT_TYPE_KEY));
            copyField(payload, Helpers.staticString(CONSENT_PARTNER_ID_KEY));
            copyField(payload, Helpers.staticString(CONSENT_APP_KEY));
            copyField(payload, Helpers.staticString(CONSENT_APP_VER_KEY));
            copyField(payload, Helpers.staticString(CONSENT_PP_VER_KEY));
            copyField(payload, Helpers.staticString(CONSENT_TC_VER_KEY));

            save();
        }

        eventsOccurred(briroto, 28, 32, null);
    }

    private void copyField(GPrimitive payload, String key)
    {
        // Type 8 values are copied with getLong and type 32 values with getString. A key that is
        // absent, or of any other type, keeps its local value.
        if (payload.hasKey(key))
        {
            GPrimitive value = payload.get(key);

            if (value.type() == 8)
            {
                properties.put(key, value.getLong());
            }
            else if (value.type() == 32)
            {
                properties.put(key, payload.getString(key));
            }

        }
    }

    private void applyConsent(boolean consent, String type, long id)
    {
        // properties is null only before load has run; loading here gives the puts below a target.
        if (properties == null)
        {
            load();
        }

        if (consent)
        {
            properties.put(Helpers.staticString(CONSENT_KEY), BrirotoConstants.USER_CONSENT_YES());
        }
        else
        {
            properties.put(Helpers.staticString(CONSENT_KEY), BrirotoConstants.USER_CONSENT_NO());
        }

        // Each call rewrites every field: the creation time from briroto, the type (null on
        // revoke), the partner id, the app name and version, and both document versions, fixed at
        // 1.
        properties.put(Helpers.staticString(CONSENT_CREATED_TIME_KEY), briroto.getTime());
        properties.put(Helpers.staticString(CONSENT_TYPE_KEY), type);
        properties.put(Helpers.staticString(CONSENT_PARTNER_ID_KEY), id);
        properties.put(Helpers.staticString(CONSENT_APP_KEY), Platform.getAppName(briroto.getContextHolder().getContext()));
        properties.put(Helpers.staticString(CONSENT_APP_VER_KEY), Platform.getAppVersion(briroto.getContextHolder().getContext()));
        properties.put(Helpers.staticString(CONSENT_PP_VER_KEY), 1L);
        properties.put(Helpers.staticString(CONSENT_TC_VER_KEY), 1L);
    }

    private void load()
    {
        // A null load result is replaced by a new primitive from createPrimitive(2), so properties
        // is non-null after load.
        properties = store.load();
        if (properties == null)
        {
            properties = CoreFactory.createPrimitive(2);
        }
    }

    private void save()
    {
        store.save(properties);
    }

    private ConfigStorage           store;
    /**
     * All listener and context calls delegate to this sink.
     */
    private CommonSink              sink        = new CommonSink(Helpers.staticString("ConsentManager"));
    private GBrirotoPrivate         briroto;
    private GEventListener          syncListener;
    private GPrimitive              properties;
    private boolean                 exempt;
    /**
     * True from a grant or revoke until its callback fires; while it is set, restoreFromServer is
     * blocked.
     */
    private boolean                 requestPending;

    private static class RevokeCallback implements RequestListener
    {
        public RevokeCallback(ConsentManager manager)
        {
            owner = manager;
        }

        @Override
        public void requestSucceeded(BaseRequest source, GPrimitive payload, GPrimitive raw)
        {
            owner.fireRevoked();
        }

        @Override
        public void requestFailed(BaseRequest source, String error)
        {
            // A revoke failure is reported as rejected (mods 16), whereas a grant failure goes
            // through fireAuthError (mods 4).
            owner.fireRejected(error);
        }

        private ConsentManager owner;
    }

    private static class GrantCallback implements RequestListener
    {
        public GrantCallback(ConsentManager manager)
        {
            owner = manager;
        }

        @Override
        public void requestSucceeded(BaseRequest source, GPrimitive payload, GPrimitive raw)
        {
            owner.fireGranted();
        }

        @Override
        public void requestFailed(BaseRequest source, String error)
        {
            owner.fireAuthError(error);
        }

        private ConsentManager owner;
    }

    private static class LoadCallback implements RequestListener
    {
        public LoadCallback(ConsentManager manager)
        {
            owner = manager;
        }

        @Override
        public void requestSucceeded(BaseRequest source, GPrimitive payload, GPrimitive raw)
        {
            owner.restoreFromServer(payload);
        }

        @Override
        public void requestFailed(BaseRequest source, String error)
        {
            owner.fireSyncError(error);
        }

        private ConsentManager owner;
    }

    private static class SyncOnStartListener implements GEventListener
    {
        /**
         * opc selects what happens on authentication. True posts the owner's properties, as they
         * are at that moment, with GrantCallback; false runs syncWithServer.
         */
        public SyncOnStartListener(ConsentManager manager, boolean opc)
        {
            owner = manager;
            opcFlow = opc;
        }
        private boolean opcFlow;

        @Override
        public void eventsOccurred(GBriroto briroto, int code, int mods, Object target)
        {
            if (1 == code)
            {
                // Only event code 1 with bit 4 acts. The listener then removes itself, so each
                // instance reacts once.
                if ((mods & 4) != 0)
                {
                    if (opcFlow)
                    {
                        ((GBrirotoPrivate) briroto).getServerPost().invokeEndpoint(new ConsentRequest(new GrantCallback(owner), owner.getProperties()), true);
                    }
                    else
                    {
                        owner.syncWithServer();
                    }
                    briroto.removeListener(Helpers.wrapThis(this));
                }
            }
        }

        private ConsentManager owner;
    }

    private static final String CONSENT_KEY             = "consent";
    private static final String CONSENT_ID_KEY          = "id";
    private static final String CONSENT_CREATED_TIME_KEY= "created_time";
    private static final String CONSENT_TYPE_KEY        = "type";
    private static final String CONSENT_PARTNER_ID_KEY  = "partner_id";
    private static final String CONSENT_APP_KEY         = "application";
    private static final String CONSENT_APP_VER_KEY     = "app_version";
    private static final String CONSENT_TC_VER_KEY      = "terms_conditions_version";
    private static final String CONSENT_PP_VER_KEY      = "privacy_policy_version";

    private static final String CONSENT_MANAGER         = "consent_manager";
}
