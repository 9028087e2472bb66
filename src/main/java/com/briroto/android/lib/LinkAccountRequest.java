/*
 * Builds the link-account request and, on the answer, turns the server's account object into a new
 * linked account and reports the outcome to the linked-accounts manager. process decodes that
 * object before checking the result. As a result, linkComplete and linkFailed both receive it, or
 * null when the response holds no keyed object. On failure the requested account also gets a
 * ServerError carrying the server's error and detail. succeeded, failed and decodeAccount are
 * protected, so a subclass can change how the outcome is reported.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Links an account: POST users/self/linked_accounts[?retry=true] with the account profile; the
 * answer's response is the linked account {"type","id","username","displayname","status",
 * "auth_enabled"}.
 */
class LinkAccountRequest extends BaseRequest
{
    public LinkAccountRequest(GBrirotoPrivate briroto, GLinkedAccountPrivate account, GPrimitive profile, boolean retry)
    {
        this.briroto = briroto;
        this.account = account;
        this.profile = profile;
        this.retry = retry;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts");
        if (retry)
        {
            url.append("?retry=true");
            // The return tells whether a query string was added: true with ?retry=true, false for
            // the bare path.
            return true;
        }
        return false;
    }

    @Override
    public String post()
    {
        // Without a profile, an empty type-2 primitive is sent. Type 2 is the keyed kind that the
        // server's answer is checked for below.
        return JsonSerializer.toString((null != profile) ? profile : new Primitive(2));
    }

    @Override
    public boolean process()
    {
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)briroto.getLinkedAccountsManager();
        GLinkedAccountPrivate source = decodeAccount();
        if (handler.result.equals("ok"))
        {
            succeeded(manager, source);
            return true;
        }
        // The server's error text and detail go onto the requested account before the manager
        // hears of the failure.
        account.setError(new ServerError(1, handler.error, handler.errorDetail));
        failed(manager, source);
        return false;
    }

    protected void succeeded(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        manager.linkComplete(account, source);
    }

    protected void failed(GLinkedAccountsManagerPrivate manager, GLinkedAccountPrivate source)
    {
        manager.linkFailed(account, source);
    }

    /** The account as the server describes it (state 2, linked), or null without one. */
    protected GLinkedAccountPrivate decodeAccount()
    {
        GPrimitive data = handler.getData();
        if ((null == data) || (2 != data.type()))
        {
            return null;
        }
        // The type string is passed both to the constructor and to setType.
        GLinkedAccountPrivate source = new LinkedAccountImpl(data.getString(Helpers.staticString("type")));
        source.setType(data.getString(Helpers.staticString("type")));
        source.setId(data.getString(Helpers.staticString("id")));
        source.setUserName(data.getString(Helpers.staticString("username")));
        source.setDisplayName(data.getString(Helpers.staticString("displayname")));
        String status = data.getString(Helpers.staticString("status"));
        // Statuses other than ok and refresh_required lead to no setStatus call.
        if ("ok".equals(status))
        {
            source.setStatus(1);
        }
        else if ("refresh_required".equals(status))
        {
            source.setStatus(2);
        }
        // auth_enabled maps true to 1 and false to 2. When the key is absent, setLogin is not
        // called.
        if (data.hasKey(Helpers.staticString("auth_enabled")))
        {
            source.setLogin(data.getBool(Helpers.staticString("auth_enabled")) ? 1 : 2);
        }
        source.setState(2);
        return source;
    }

    protected GBrirotoPrivate briroto;
    protected GLinkedAccountPrivate account;
    protected GPrimitive profile;
    private boolean retry;
}
