/*
 * Links accounts of other services to the user by type string and fires events as a GEventSink.
 * Link, unlink and per-type refresh return the affected GLinkedAccount. Confirm returns an event
 * sink.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

/**
 * Accounts of other services linked to the user.
 */
public interface GLinkedAccountsManager extends GEventSink
{
    public boolean isSynced();
    /**
     * The no-argument refresh returns a boolean, while the per-type overload below returns the
     * account.
     */
    public boolean refresh();
    public GArray<GLinkedAccount> getAccounts();
    public GLinkedAccount getAccount(String type);
    public GLinkedAccount link(String type, GPrimitive profile);
    public GLinkedAccount unlink(String type);
    public GLinkedAccount refresh(String type, GPrimitive profile);
    /**
     * Returns a GEventSink, so the outcome of confirming is observed as events on that returned
     * object.
     */
    public GEventSink confirm(String type, GPrimitive profile);
    public boolean canSend(GInvite invite);
}
