/*
 * Differs from LinkAccountRequest only in the URL and in the manager callbacks it reports to.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Refreshes a linked account's credentials: POST users/self/linked_accounts/<type>/refresh with
 * the account profile; the answer's response is the linked account.
 */
class RefreshAccountRequest extends LinkAccountRequest
{
    public RefreshAccountRequest(GBrirotoPrivate briroto, GLinkedAccountPrivate account, GPrimitive profile)
    {
        super(briroto, account, profile, false);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts/");
        // The account type is URL-encoded into the path segment.
        url.append(Helpers.urlEncode(account.getType()));
        url.append("/refresh");
        return false;
    }

    @Override
    protected void succeeded(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        // Both outcomes go to the manager's refresh methods rather than the link ones, with this
        // request's account and the given source account.
        manager.refreshComplete(account, source);
    }

    @Override
    protected void failed(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        manager.refreshFailed(account, source);
    }
}
