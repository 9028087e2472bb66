/*
 * Sends the request that removes a linked account, reusing LinkAccountRequest with no extra data.
 * The account type is URL-encoded into the path, there is no body, and success or failure is
 * reported to the linked accounts manager together with the account and its source.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Unlinks an account: DELETE users/self/linked_accounts/<type>.
 */
class UnlinkAccountRequest extends LinkAccountRequest
{
    public UnlinkAccountRequest(GBrirotoPrivate briroto, GLinkedAccountPrivate account)
    {
        super(briroto, account, null, false);
    }

    @Override
    public int methodType()
    {
        return 4;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts/");
        url.append(Helpers.urlEncode(account.getType()));
        return false;
    }

    @Override
    public String post()
    {
        // The request sends no body.
        return null;
    }

    @Override
    protected void succeeded(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        // The manager gets both the account that was unlinked and the source passed in by the
        // caller.
        manager.unlinkComplete(account, source);
    }

    @Override
    protected void failed(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        manager.unlinkFailed(account, source);
    }
}
