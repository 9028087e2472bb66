/*
 * Manages the user's linked accounts. Public methods check that a type matches the profile's
 * "type" key, update the in-memory list and account state, and post a server request. Results come
 * back through the Complete and Failed methods, which merge the server's copy into the tracked
 * account and fire an event of type 13 with a code for each outcome. listComplete rebuilds the
 * whole list from the server's answer and sets the synced flag. start() must run before any
 * server-facing call, since it supplies briroto and loads the stored properties, and stop() clears
 * both.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Holds the linked accounts in memory, tracks their per-type link state, and keeps per-type
 * account properties in storage. Every public call that depends on briroto returns null or false
 * between stop() and start().
 */
public class LinkedAccountsManager implements GLinkedAccountsManagerPrivate
{
    /**
     * Holds listeners and context entries; every listener and context method below, and
     * eventsOccurred, delegates to it, so events from this manager reach the listeners registered
     * here.
     */
    private CommonSink                     commonSink   = new CommonSink(Helpers.staticString("LinkedAccountsManager"));
    /**
     * getAccount returns the first account whose type matches, and link reuses that account
     * instead of adding a second one of the same type; listComplete replaces this vector with a
     * new one.
     */
    private GVector<GLinkedAccount>            accounts     = new GVector<GLinkedAccount>();
    /**
     * Opened in start() under the briroto prefix and stopped in stop(); it holds only
     * accountProperties, never the account list.
     */
    private Storage                        storage      = new Storage();
    /**
     * Null before start() and after stop(); most public methods test it first and return null,
     * false or nothing.
     */
    private GBrirotoPrivate                      briroto;
    
    /**
     * Map from account type to a map of property name to value, loaded in start() and written back
     * whole on each setAccountProperty call.
     */
    private GPrimitive                         accountProperties;
    /**
     * Becomes true once a server list has been applied, or straight away in start() when the
     * config says no accounts are linked.
     */
    private boolean                        synced       = false;

    /**
     * Each profile builder sets "type" to its service's constant, which link, refresh and confirm
     * compare against their type argument, so a profile built here passes only when those methods
     * get the same type string; the other keys are copied from the arguments unchanged.
     */
    public static GPrimitive createEmailAccountProfile(String address)
    {
        GPrimitive emailProfile = CoreFactory.createPrimitive(2);
        emailProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());
        emailProfile.put(Helpers.staticString("address"), address);
        return emailProfile;
    }

    public static GPrimitive createEvernoteAccountProfile(String token)
    {
        GPrimitive evernoteProfile = CoreFactory.createPrimitive(2);
        evernoteProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE());
        evernoteProfile.put(Helpers.staticString("token"), token);
        return evernoteProfile;
    }

    public static GPrimitive createFacebookAccountProfile(String token)
    {
        GPrimitive facebookProfile = CoreFactory.createPrimitive(2);
        facebookProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK());
        facebookProfile.put(Helpers.staticString("token"), token);
        return facebookProfile;
    }

    public static GPrimitive createGoogleAccountProfile(String token)
    {
        GPrimitive googleProfile = CoreFactory.createPrimitive(2);
        googleProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_GOOGLE());
        googleProfile.put(Helpers.staticString("token"), token);
        return googleProfile;
    }

    /**
     * Same type as createGoogleAccountProfile, but the value goes under "code" instead of "token".
     */
    public static GPrimitive createGoogleServerAuthorizationProfile(String authCode)
    {
        GPrimitive googleProfile = CoreFactory.createPrimitive(2);
        googleProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_GOOGLE());
        googleProfile.put(Helpers.staticString("code"), authCode);
        return googleProfile;
    }

    /**
     * Carries only the type key and no credential.
     */
    public static GPrimitive createPairingCodeProfile()
    {
        GPrimitive pairingProfile = CoreFactory.createPrimitive(2);
        pairingProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_PAIRING());
        return pairingProfile;
    }

    public static GPrimitive createPhoneAccountProfile(String address)
    {
        GPrimitive phoneProfile = CoreFactory.createPrimitive(2);
        phoneProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
        phoneProfile.put(Helpers.staticString("address"), address);
        return phoneProfile;
    }

    public static GPrimitive createTwitterAccountProfile(String consumerKey, String consumerSecret, String oAuthToken, String oAuthTokenSecret)
    {
        GPrimitive twitterProfile = CoreFactory.createPrimitive(2);
        twitterProfile.put(Helpers.staticString("type"), BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER());
        twitterProfile.put(Helpers.staticString("consumer_key"), consumerKey);
        twitterProfile.put(Helpers.staticString("consumer_secret"), consumerSecret);
        twitterProfile.put(Helpers.staticString("oauth_token"), oAuthToken);
        twitterProfile.put(Helpers.staticString("oauth_token_secret"), oAuthTokenSecret);
        return twitterProfile;
    }

    /**
     * Shared tail of the per-account callbacks: merging into the tracked object keeps references
     * held by callers valid, and removal happens before the event, so listeners already see the
     * updated list; the account itself is the event's extra.
     */
    private void mergeAndNotify(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount, int changeType, boolean remove)
    {
        account.merge(sourceAccount);

        if (remove)
        {
            accounts.removeElement(account);
        }

        eventsOccurred(briroto, 13, changeType, account);
    }

    /**
     * When storage returns null an empty map is used, so accountProperties is never null while
     * started and the property methods can index it directly.
     */
    private GPrimitive load()
    {
        GPrimitive data = storage.load();
        return (null != data) ? data : new Primitive(2);
    }
    
    private void save()
    {
        // Writes the whole property map, not only the entry that changed.
        storage.save(accountProperties);
    }

    //------------------------------
    // Listeners and context
    //------------------------------

    @Override
    public boolean addListener(GEventListener listener)
    {
        return commonSink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        commonSink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key)
    {
        commonSink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink source)
    {
        commonSink.deriveContext(source);
    }

    @Override
    public Object getContext(long key)
    {
        return commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return commonSink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return commonSink.hasContext(key);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return commonSink.removeListener(listener);
    }

    //------------------------------
    // GEventSink
    //------------------------------

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Forward to the common sink with this manager as the source.
        commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    //------------------------------
    // GLinkedAccountsManager
    //------------------------------

    @Override
    public boolean canSend(GInvite invite)
    {
        // Only invite types 4, 5 and 10 can be sent, each needing a tracked account of the
        // matching type; any other type, a null invite or a stopped manager gives false. The
        // account's state is not checked, so one that is still linking also counts.
        if ((null != briroto) && (null != invite))
        {
            switch (invite.getType())
            {
                case 4:
                    return (null != getAccount(Helpers.staticString("twitter")));

                case 5:
                    return (null != getAccount(Helpers.staticString("facebook")));

                case 10:
                    return (null != getAccount(Helpers.staticString("evernote")));
            }
        }
        return false;
    }

    @Override
    public GEventSink confirm(String type, GPrimitive profile)
    {
        if (null == briroto)
        {
            return null;
        }

        if (Helpers.isEmpty(type) || (null == profile))
        {
            return null;
        }

        if (!Helpers.safeEquals(type, profile.getString(Helpers.staticString("type"))))
        {
            return null;
        }

        // The sink is returned before the request finishes, so the caller must add listeners to it
        // to learn the outcome; no consent check is made here, unlike link and unlink.
        InviteSink sink = new InviteSink(Helpers.staticString("ConfirmationCode"));
        briroto.getServerPost().invokeEndpoint(new ConfirmAccountRequest(briroto, sink, type, profile), true);
        
        return sink;
    }

    @Override
    public GLinkedAccount getAccount(String type)
    {
        // Works while stopped too, but stop() empties the list, so it then returns null.
        if (Helpers.isEmpty(type))
        {
            return null;
        }

        int count = accounts.size();
        for (int i = 0; i < count; ++i)
        {
            GLinkedAccount account = accounts.elementAt(i);
            if (Helpers.safeEquals(type, account.getType()))
            {
                return account;
            }
        }
        return null;
    }

    @Override
    public GPrimitive getAccountProperty(String accountType, String propertyName)
    {
        if (null == briroto)
        {
            return null;
        }

        if (Helpers.isEmpty(accountType) || Helpers.isEmpty(propertyName))
        {
            return null;
        }

        // accountProperties is set in start() and cleared in stop(), and the briroto check above
        // keeps it from being read while null.
        GPrimitive props = accountProperties.get(accountType);
        if (null == props)
        {
            return null;
        }

        return props.get(propertyName);
    }

    @Override
    public GArray<GLinkedAccount> getAccounts()
    {
        // Returns the live vector, not a copy; listComplete swaps in a new vector, so a reference
        // kept from before a list refresh stops seeing later changes.
        return accounts;
    }

    @Override
    public int getCount(boolean login)
    {
        int count = 0;
        int total = accounts.size();
        for (int i = 0; i < total; ++i)
        {
            GLinkedAccount account = accounts.elementAt(i);

            int state = account.getState();

            // Counts accounts in state 2 or 7; with login set, only those whose login is 1.
            if (((2 == state) || (7 == state)) && ((login) ? (1 == account.getLogin()) : true))
            {
                ++count;
            }
        }
        return count;
    }

    @Override
    public boolean isSynced()
    {
        return synced;
    }

    @Override
    public GLinkedAccount link(String type, GPrimitive profile)
    {
        return link(type, profile, false);
    }

    @Override
    public GLinkedAccount link(String type, GPrimitive profile, boolean retry)
    {
        if (null == briroto) {
            return null;
        }

        if (Helpers.isEmpty(type) || (null == profile))
        {
            return null;
        }

        if (!Helpers.safeEquals(type, profile.getString(Helpers.staticString("type"))))
        {
            return null;
        }

        // An existing account of this type is returned as is, whatever its state, and no request
        // is sent; consent is checked only when a new account has to be created.
        GLinkedAccountPrivate account = (GLinkedAccountPrivate)getAccount(type);
        if (null != account)
        {
            return account;
        }

        if (!briroto.getConsentManager().hasConsent())
        {
            return null;
        }

        // State 1 marks a link in progress; the account joins the list before the request goes
        // out, so linkComplete and linkFailed pass their contains check and listComplete keeps it
        // even if the server list lacks it.
        account = new LinkedAccountImpl(type);
        account.setState(1);
        accounts.addElement(account);
        briroto.getServerPost().invokeEndpoint(new LinkAccountRequest(briroto, account, profile, retry), true);

        return account;
    }

    @Override
    public void linkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        // Callbacks for accounts no longer tracked, such as after stop() or after listComplete
        // dropped them, are ignored.
        if (accounts.contains(account))
        {
            // Only a completed link whose server copy has login 1 sets the config flag; nothing in
            // this method clears it.
            if (1 == sourceAccount.getLogin())
            {
                briroto.getConfigPrivate().setAccountsLinked(true);
            }

            // Code 1; the account stays in the list.
            mergeAndNotify(account, sourceAccount, 1, false);
        }
    }

    @Override
    public void linkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        if (accounts.contains(account))
        {
            // Code 2; the placeholder is removed, so a later link call creates a fresh account and
            // sends a new request.
            mergeAndNotify(account, sourceAccount, 2, true);
        }
    }

    @Override
    public void listComplete(GVector<GLinkedAccount> list)
    {
        if (null == briroto)
        {
            return;
        }

        // Each server entry whose type is already tracked is merged into the tracked object, so
        // callers' references survive; entries of new types are used directly.
        GVector<GLinkedAccount> newAccounts = new GVector<GLinkedAccount>();

        int source_count = list.size();
        for (int i = 0; i < source_count; ++i)
        {
            GLinkedAccountPrivate sourceAccount = (GLinkedAccountPrivate)list.elementAt(i);

            GLinkedAccountPrivate account = (GLinkedAccountPrivate)getAccount(sourceAccount.getType());
            if (null == account)
            {
                newAccounts.addElement(sourceAccount);
                continue;
            }

            // Removing the match here leaves in accounts only types the server did not report,
            // which the next loop filters.
            accounts.removeElement(account);
            newAccounts.addElement(account);

            // The server copy is set to state 0 before it is merged into the tracked account.
            sourceAccount.setState(0);

            account.merge(sourceAccount);
        }

        // Keep accounts that are still being linked.
        int existing_count = accounts.size();
        for (int i = 0; i < existing_count; ++i)
        {
            GLinkedAccount sourceAccount = (GLinkedAccountPrivate)accounts.elementAt(i);

            // Anything else the server did not report, such as an account in state 4 during unlink
            // or state 7 during refresh, is dropped from the new list.
            if (1 == sourceAccount.getState())
            {
                newAccounts.addElement(sourceAccount);
            }
        }

        accounts = newAccounts;

        synced = true;

        // linked is false for an empty list, and also when the single account has the type of that
        // one BrirotoConstants constant; that account plus any other gives true.
        boolean linked = newAccounts.size() > 0;
        if (accounts.size() == 1) {
            GLinkedAccount onlyAccount = accounts.at(0);
            if (Helpers.safeEquals(BrirotoConstants.LINKED_ACCOUNT_TYPE_VERIZON(), onlyAccount.getType())) {
                linked = false;
            }
        }
        briroto.getConfigPrivate().setAccountsLinked(linked);

        // Code 64 with no extra tells listeners the whole list was replaced.
        eventsOccurred(briroto, 13, 64, null);
    }

    @Override
    public void listFailed(GServerError error)
    {
        // Unlike listComplete, this does not check briroto and leaves both synced and the list
        // unchanged; the error is passed as the extra.
        eventsOccurred(briroto, 13, 128, error);
    }

    @Override
    public boolean refresh()
    {
        if (null == briroto) {
            return false;
        }

        // The result arrives through listComplete or listFailed.
        briroto.getServerPost().invokeEndpoint(new LinkedAccountsRequest(briroto), true);

        return true;
    }

    @Override
    public GLinkedAccount refresh(String type, GPrimitive profile)
    {
        if (null == briroto) {
            return null;
        }

        if (Helpers.isEmpty(type) || (null == profile))
        {
            return null;
        }

        if (!Helpers.safeEquals(type, profile.getString(Helpers.staticString("type"))))
        {
            return null;
        }

        GLinkedAccountPrivate account = (GLinkedAccountPrivate)getAccount(type);
        if (null != account)
        {
            int state = account.getState();

            // Only an account in state 2 is refreshed, moving to state 7 meanwhile; in any other
            // state, or when no account of the type exists, nothing is sent and the account or
            // null is returned unchanged.
            if (2 == state)
            {
                account.setState(7);
                briroto.getServerPost().invokeEndpoint(new RefreshAccountRequest(briroto, account, profile), true);
            }
        }

        return account;
    }

    @Override
    public void refreshComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        if (accounts.contains(account))
        {
            // Code 16; the account stays in the list.
            mergeAndNotify(account, sourceAccount, 16, false);
        }
    }

    @Override
    public void refreshFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        if (accounts.contains(account))
        {
            // The error is read from the tracked account before the merge; error type 7 removes
            // the account with code 32, any other type keeps it and clears the error after
            // merging, so it stays tracked with no error set.
            GServerError error = account.getError();

            boolean remove = error.getType() == 7;

            mergeAndNotify(account, sourceAccount, 32, remove);

            if (!remove)
            {
                account.setError(null);
            }
        }
    }

    @Override
    public void setAccountProperty(String accountType, String propertyName, GPrimitive propertyValue)
    {
        if (null == briroto)
        {
            return;
        }

        if (Helpers.isEmpty(accountType) || Helpers.isEmpty(propertyName) || (null == propertyValue))
        {
            return;
        }

        // The per-type map is created on first use and stored inside accountProperties, so the
        // save below includes it.
        GPrimitive props = accountProperties.get(accountType);
        if (null == props)
        {
            props = new Primitive(2);
            accountProperties.put(accountType, props);
        }

        props.put(propertyName, propertyValue);

        // Each call saves the whole map, so setting several properties costs one write each.
        save();
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
        // Properties are stored under the briroto prefix, so separate prefixes keep separate data.
        storage.open(this.briroto.getContextHolder(), this.briroto.getPrefix(), null, Helpers.staticString("linked_accounts_v2"));        
        accountProperties = load();

        // When the config says accounts are linked, synced stays false until listComplete runs;
        // otherwise there is nothing to fetch and the manager counts as synced at once.
        if (this.briroto.getConfigPrivate().areAccountsLinked())
        {
            refresh();
        }
        else
        {
            synced = true;
        }
    }

    @Override
    public void stop()
    {
        // After stop(), the null checks on briroto keep the property accessors from reaching the
        // cleared accountProperties.
        accountProperties = null;    
        storage.stop();
        // With briroto null, the early checks in the public methods keep them away from the
        // cleared state.
        briroto = null;

        // An empty list makes getAccount, getCount and canSend report nothing, and makes later
        // callbacks fail their contains check.
        accounts.removeAllElements();
    }

    @Override
    public GLinkedAccount unlink(String type)
    {
        if (null == briroto)
        {
            return null;
        }

        if (Helpers.isEmpty(type))
        {
            return null;
        }

        // Consent is checked before the lookup, so without consent even a tracked account is not
        // returned.
        if (!briroto.getConsentManager().hasConsent())
        {
            return null;
        }

        GLinkedAccountPrivate account = (GLinkedAccountPrivate)getAccount(type);
        if (null != account)
        {
            int state = account.getState();

            // Only an account in state 2 starts an unlink, moving to state 4 until unlinkComplete
            // removes it or unlinkFailed keeps it.
            if (2 == state)
            {
                account.setState(4);
                briroto.getServerPost().invokeEndpoint(new UnlinkAccountRequest(briroto, account), true);
            }
        }

        return account;
    }

    @Override
    public void unlinkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        if (accounts.contains(account))
        {
            // Code 4; the account leaves the list.
            mergeAndNotify(account, sourceAccount, 4, true);
        }
    }

    @Override
    public void unlinkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount)
    {
        if (accounts.contains(account))
        {
            // Code 8; the account stays tracked with whatever state the merge leaves on it.
            mergeAndNotify(account, sourceAccount, 8, false);
        }
    }
}
