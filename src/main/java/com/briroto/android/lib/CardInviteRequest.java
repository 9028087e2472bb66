/*
 * Builds the request that joins a card with an invite code: url appends the card's member path,
 * and post serialises a one-field body holding the code.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Joins a card through an invite: POST cards/<card id>/members?activity=true with
 * {"invite_code"}; the answer's response is the new member ({"type":"card_member",...}).
 */
class CardInviteRequest extends BaseApiRequest
{
    public CardInviteRequest(RequestListener listener, String inviteCode, String cardId)
    {
        this.listener = listener;
        this.inviteCode = inviteCode;
        this.cardId = cardId;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(cardId);
        // activity=true is a fixed part of the path suffix for every join.
        url.append("/members?activity=true");
        // Always true: this request never declines to build a url.
        return true;
    }

    @Override
    public String post()
    {
        // A fresh primitive is built per call, so post can run more than once with the same
        // result.
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("invite_code"), inviteCode);
        return JsonSerializer.toString(body);
    }

    private String inviteCode;
    private String cardId;
}
