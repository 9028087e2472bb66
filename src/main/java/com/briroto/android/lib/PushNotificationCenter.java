package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GSharedPreferences;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Routes incoming push payloads (JSON strings) to the matching handler and re-emits each one as an
 * event on its own sink. Sync flags that cannot be applied yet are persisted in shared preferences
 * so they survive restarts.
 */
class PushNotificationCenter
    implements GNotificationCenter
{
    private CommonSink sink;
    private GBrirotoPrivate briroto;
    private GSharedPreferences prefs;
    private String flagsKey;
    private boolean pushEnabled;

    /**
     * Returns the payload unchanged so handle() always has a non-null message to emit with the
     * card flag, even when briroto is detached.
     */
    private GPrimitive handleCard(GPrimitive data)
    {
        // If no way to communicate, bail!
        if(null == briroto)
        {
            return data;
        }

        // Grab a card manager reference from the Briroto instance
        GCardManagerPrivate cardManager = briroto.getCardManagerPrivate();
        if (cardManager != null)
        {
            cardManager.handleCardNotification(data);
        }

        return data;
    }

    private GPrimitive handleCardsFeed(GPrimitive data)
    {
        // If no way to communicate, bail!
        if(null == briroto)
        {
            return data;
        }

        // Grab a card manager reference from the Briroto instance
        GCardManagerPrivate cardManager = briroto.getCardManagerPrivate();
        if (cardManager != null)
        {
            cardManager.handleCardsFeedNotification(data);
        }

        return data;
    }

    /**
     * The payload is not read; any config push triggers a fresh ConfigEndpoint request.
     */
    private void handleConfig(GPrimitive data)
    {
        if(null == briroto)
        {
            return;
        }

        briroto.getServerPost().invokeEndpoint(new ConfigEndpoint(briroto), true);
    }

    /**
     * Returns the echo id when it is non-empty, even if no echo was sent because briroto is
     * stopped or echoing is off.
     */
    private String handleEcho(GPrimitive data)
    {
        String id = data.getString(Helpers.staticString("data"));
        if(Helpers.isEmpty(id))
        {
            return null;
        }

        // If this is real message, echo it back to the server
        if ((null != briroto) && briroto.isStarted() && briroto.isPushEchoingEbabled())
        {
            briroto.getServerPost().invokeEndpoint(new EchoRequest(briroto, id), false);

            // Wake up ticket protocol and check for new invites
            briroto.getTicketProtocol().refreshInvites();
        }

        return id;
    }

    /**
     * The invite code is returned even when briroto is null, so the event still fires; decoding
     * happens only while attached.
     */
    private String handleInvite(GPrimitive data, String message, String origin)
    {
        String code = data.getString(Helpers.staticString("code"));
        if (!Helpers.isEmpty(code))
        {
            if (null != briroto)
            {
                GInvitePrivate invite = new InviteImpl(6, null, null, null);
                invite.setText(message);
                invite.setAddress(origin);

                briroto.decodeInvite(code, 1, invite);
            }

            // Store invite code so we can return it to caller
            return code;
        }
        return null;
    }

    /**
     * Maps "flags" names to bits user=1, history=2, linked_accounts=4; e.g. "user,history" yields
     * 3. card_types and pois act immediately and add no bit, so a message holding only those
     * returns null.
     */
    private Long handleRefresh(GPrimitive data)
    {
        // Process flag - string of comma separated values
        //    Ex: user, history
        String flagStr = data.getString(Helpers.staticString("flags"));
        if (!Helpers.isEmpty(flagStr))
        {
            //  Split up comma separated values
            Vector<String> flagSplit = Helpers.split(flagStr, ",");

            int count = flagSplit.size();
            int flags = 0;
            for(int i=0; i<count; ++i)
            {
                String flagValue = flagSplit.elementAt(i);
                if (flagValue.equals("user"))
                {
                    flags |= 1;
                }
                else if (flagValue.equals("history"))
                {
                    flags |= 2;
                }
                else if (flagValue.equals("linked_accounts"))
                {
                    flags |= 4;
                }
                else if (flagValue.equals("card_types"))
                {
                    // Use CardManager converting push message to sync request
                    GBrirotoPrivate briroto = this.briroto;
                    if(null != briroto)
                    {
                        GCardManagerPrivate cardManager = briroto.getCardManagerPrivate();
                        if (cardManager != null)
                        {
                            cardManager.handleCardTypesNotification();
                        }
                    }
                }
                else if (flagValue.equals("pois"))
                {
                    // Use PoiManager converting push message to sync request
                    GBrirotoPrivate briroto = this.briroto;
                    if(null != briroto)
                    {
                        GPoiManagerPrivate poiManager = briroto.getPoiManagerPrivate();
                        if (poiManager != null)
                        {
                            poiManager.syncWithServer();
                        }
                    }
                }
            }

            // Actually do the sync
            if (0 != flags)
            {
                // sync() may defer these bits into pending prefs rather than apply them now.
                sync(flags);

                return (long)flags;
            }
        }

        return null;
    }

    /**
     * Invites are refreshed explicitly when inactive before the post is flushed.
     */
    private void postIfOk()
    {
        if ((null != briroto) && briroto.okToPost())
        {
            if (!briroto.isActive())
            {
                briroto.getTicketProtocol().refreshInvites();
            }

            briroto.getServerPost().doPost();
        }
    }

    /**
     * When briroto is not started the version is dropped and only pending bit 1 (user refresh) is
     * recorded for later.
     */
    private GPrimitive checkFavorites(GPrimitive data)
    {
        // Check for new favorites version
        String ver = data.getString(Helpers.staticString("favorites"));
        if(!Helpers.isEmpty(ver))
        {
            if((null != briroto) && briroto.isStarted())
            {
                GFavoritesManagerPrivate favoritesManager =
                    (GFavoritesManagerPrivate)briroto.getFavoritesManager();
                favoritesManager.checkFavoritesVersion(ver);
            }
            else
            {
                markPending(1);
            }
        }

        return data;
    }

    /**
     * Returns null, emitting no event, unless id, child, t != 0, n and v are all present.
     */
    private GUserMessage handleDataValue(GPrimitive data)
    {
        // Grab message contents from JSON object
        String id = data.getString(Helpers.staticString("id"));
        GPrimitive child = data.get(Helpers.staticString("data"));
        if(!Helpers.isEmpty(id) && (null != child))
        {
            long t = child.getLong(Helpers.staticString("t"));
            long pid = child.getLong(Helpers.staticString("pid"));
            String n = child.getString(Helpers.staticString("n"));
            GPrimitive v = child.get(Helpers.staticString("v"));
            if((0 != t) && (null != n) && (null != v))
            {
                // Build data value object
                DataRowImpl pv = new DataRowImpl(t, pid, n, v);

                // If real GMessage, build using correct user reference
                if (null != briroto)
                {
                    // Grab user manager
                    GUserManagerPrivate userManager = 
                        (GUserManagerPrivate)briroto.getUserManager();

                    // Figure out user reference to use
                    GUserPrivate originalUser = userManager.extractFromCache(id, true);
                    // Drops the message for users not already in the cache.
                    if (null == originalUser)
                    {
                        return null;
                    }
                    // Build message then pass off to Briroto object to deliver
                    UserMessageImpl message = new UserMessageImpl(originalUser, pv);
                    briroto.eventsOccurred(briroto, 65538, 4096, message);

                    return message;
                }
                else
                {
                    // Not a real message, so simple build with newly created UserImpl
                    // object
                    GUserPrivate user = new UserImpl();
                    user.setId(id);

                    return new UserMessageImpl(user, pv);
                }
            }
        }

        return null;
    }

    /**
     * Assumes briroto is non-null; callers start() and setActive() invoke it without checking.
     * Zero flags does nothing.
     */
    private void applyFlags(int flags)
    {
        // Process all messages according to flags
        if (0 != (flags & 1))
        {
            GUserManagerPrivate userManager = (GUserManagerPrivate)briroto.getUserManager();
            userManager.refreshUser((GUserPrivate)userManager.getSelf());
        }
        if (0 != (flags & 2))
        {
            briroto.getTicketProtocol().refreshInvites(true);
        }
        if (0 != (flags & 4))
        {
            briroto.getLinkedAccountsManager().refresh();
        }
    }

    /**
     * Read-and-clear, so each pending bit is applied at most once.
     */
    private int takePendingFlags()
    {
        int flags = (int)prefs.getLong(flagsKey, 0L);
        prefs.putLong(flagsKey, 0L);

        return flags;
    }

    /**
     * ORs into the stored bits so earlier deferred requests are kept.
     */
    private void markPending(int flags)
    {
        flags |= (int)prefs.getLong(flagsKey, 0L);
        prefs.putLong(flagsKey, flags);
    }

    public PushNotificationCenter(GContextHolder contextHolder, String prefix)
    {
        // Get handle to shared preferences where flags are stored
        prefs = HalFactory.openSharedPreferences(contextHolder.getContext(),
            prefix);

        // Build push sink
        sink = new CommonSink(Helpers.staticString("Notifications"));

        // Generate key used for flags
        flagsKey = Helpers.staticString("sync_flags_v2");

        // Initialize status
        pushEnabled = false;
    }

    public boolean isPushEnabled()
    {
        return pushEnabled;
    }

    /**
     * Applies now only when started and either a forced refresh is configured, the app is active,
     * or some ticket is active; otherwise bits accumulate in prefs until start() or
     * setActive(true).
     */
    public void sync(int flags)
    {
        if ((null != briroto) &&
            briroto.isStarted() &&
            (briroto.getConfigPrivate().shouldForceRefresh() ||
             briroto.isActive() ||
             briroto.getHistoryManager().anyActive(false)))
        {
            applyFlags(flags);
        }
        else
        {
            markPending(flags);
        }
    }

    /**
     * Clears only the given bits from the pending set, leaving the others queued.
     */
    public void skipSync(int flags)
    {
        int pending = (int)prefs.getLong(flagsKey, 0L);
        pending &= ~flags;
        prefs.putLong(flagsKey, pending);
    }

    /**
     * Applies briroto without a null check, so this must only be called between start() and
     * stop().
     */
    public void setActive(boolean active)
    {
        // Only worry about notification if being set to active
        if(active)
        {
            // Take late notifications
            int flags = takePendingFlags();

            // Apply them
            applyFlags(flags);
        }
    }

    public void handle(String data)
    {
        handle(data, null);
    }

    /**
     * Queued jobs are retried before parsing, so even an empty or unparsable payload triggers the
     * retry.
     */
    public void handle(String data, String origin)
    {
        // Retry queued jobs when a forced refresh is configured
        if ((null != briroto) && briroto.isStarted() && briroto.getConfigPrivate().shouldForceRefresh())
        {
            briroto.getJobQueue().retryAll(false);
        }

        // Make sure data is useful
        if(Helpers.isEmpty(data))
        {
            return;
        }

        // Check if message can be turned into this object
        GPrimitive primitive = JsonSerializer.toPrimitive(data);
        if(null == primitive)
        {
            return;
        }

        // Grab type string
        String type = primitive.getString(Helpers.staticString("type"));
        if(Helpers.isEmpty(type))
        {
            return;
        }

        // At this point, we know we are receiving valid push messages from the server, so set flag
        pushEnabled = true;

        // Check type matches known pattern and build object accordingly
        Object message = null;
        // Event code bits per type: invite 1, viewer 4, data value 8, refresh 16, echo 32, sync
        // 64, config 128, cards feed 256, card 512. n_group and unknown types leave 0 and emit
        // nothing.
        int flags = 0;
        if(type.equals("n_invite"))
        {
            // Passes the raw JSON string as the invite text.
            String code = handleInvite(primitive, data, origin);
            if (null != code)
            {
                message = code;
                flags |= 1;
            }
        }
        else if (type.equals("n_group"))
        {
            // Do nothing
        }
        else if(type.equals("n_viewer"))
        {
            // Bring up to date by polling the server
            postIfOk();

            flags |= 4;
        }
        else if(type.equals("n_data_value"))
        {
            message = handleDataValue(primitive);
            if (null != message)
            {
                flags |= 8;
            }
        }
        else if(type.equals("n_refresh"))
        {
            Long syncFlags = handleRefresh(primitive);
            if (null != syncFlags)
            {
                message = syncFlags;
                flags |= 16;
            }
        }
        else if(type.equals("n_echo"))
        {
            String id = handleEcho(primitive);
            if(null != id)
            {
                message = id;
                flags |= 32;
            }
        }
        else if(type.equals("n_sync"))
        {
            message = checkFavorites(primitive);
            if (null != message)
            {
                flags |= 64;
            }
        }
        else if(type.equals("n_config"))
        {
            handleConfig(primitive);
            flags |= 128;
        }
        else if(type.equals("n_cards_feed"))
        {
            message = handleCardsFeed(primitive);
            flags |= 256;
        }
        else if(type.equals("n_card"))
        {
            message = handleCard(primitive);
            flags |= 512;
        }

        // Emit event
        if(0 != flags)
        {
            // Emitted even when briroto is null; message may be null, as for n_viewer and
            // n_config.
            eventsOccurred(briroto, 65542, flags, message);
        }
    }

    public boolean addListener(GEventListener l)
    {
        return sink.addListener(l);
    }

    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    public boolean removeListener(GEventListener l)
    {
        return sink.removeListener(l);
    }

    public void eventsOccurred(GBriroto briroto, int eventMask, int eventCode, Object data)
    {
        sink.eventsOccurred(briroto, eventMask, eventCode, data);
    }

    /**
     * briroto must be set before applying flags, since applyFlags dereferences it.
     */
    public void start(GBrirotoPrivate briroto)
    {
        // Save Briroto
        this.briroto = briroto;

        // Check for pending notifications
        int flags = takePendingFlags();

        // If we had pending notifications, handle them now
        applyFlags(flags);
    }

    public void stop()
    {
        // Detach Briroto
        briroto = null;
    }

    public void associateContext(long id, Object context)
    {
        sink.associateContext(id, context);
    }

    public void deriveContext(GEventSink sink)
    {
        this.sink.deriveContext(sink);
    }

    public Object getContext(long id)
    {
        return sink.getContext(id);
    }

    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    public boolean hasContext(long id)
    {
        return sink.hasContext(id);
    }

    public void clearContext(long id)
    {
        sink.clearContext(id);
    }
}
