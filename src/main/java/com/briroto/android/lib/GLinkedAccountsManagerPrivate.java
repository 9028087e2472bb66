/*
 * Private contract of the linked accounts manager: lifecycle, account access by type, link,
 * unlink, refresh and confirm calls, per-account properties, and callbacks that report request
 * outcomes. The callbacks come in success/failure pairs for link, unlink and refresh, each passing
 * two private accounts, plus a list pair that delivers either the full account vector or a server
 * error.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

/**
 * Library side of the linked accounts manager: lifecycle and request results.
 */
public interface GLinkedAccountsManagerPrivate extends GLinkedAccountsManager, GEventSink
{
    void start(GBrirotoPrivate briroto);
    void stop();

    GArray<GLinkedAccount> getAccounts();
    GLinkedAccount getAccount(String type);
    GLinkedAccount link(String type, GPrimitive profile);
    /**
     * Same as the two-argument link, with the retry flag given explicitly.
     */
    GLinkedAccount link(String type, GPrimitive profile, boolean retry);
    GLinkedAccount unlink(String type);
    GLinkedAccount refresh(String type, GPrimitive profile);
    /**
     * The argument-free refresh returns a boolean, while the per-type refresh returns the account.
     */
    boolean refresh();
    /**
     * Returns an event sink instead of an account, so the caller listens on it for the outcome.
     */
    GEventSink confirm(String type, GPrimitive profile);
    boolean canSend(GInvite invite);
    /**
     * The login flag selects which accounts are counted.
     */
    int getCount(boolean login);
    boolean isSynced();
    /**
     * Properties are addressed by account type and property name and hold GPrimitive values.
     */
    GPrimitive getAccountProperty(String accountType, String propertyName);
    void setAccountProperty(String accountType, String propertyName, GPrimitive propertyValue);

    /**
     * Each result callback takes the manager's account first and the source account second.
     */
    void linkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    void linkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    void unlinkComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    void unlinkFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    void refreshComplete(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    void refreshFailed(GLinkedAccountPrivate account, GLinkedAccountPrivate sourceAccount);
    /**
     * The list result replaces nothing by itself here; it only hands over the vector of accounts.
     */
    void listComplete(GVector<GLinkedAccount> list);
    void listFailed(GServerError error);
}
