package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * An invite code attached to a card; its data is {"invite_code": code}.
 */
class CardObjectInviteImpl extends CardObjectImpl implements GCardObjectInvitePrivate
{
    public CardObjectInviteImpl()
    {
        setType(Helpers.staticString("invite"));
    }

    public CardObjectInviteImpl(String inviteCode)
    {
        // this() sets the "invite" type first; setInviteCode then builds the data.
        this();
        setInviteCode(inviteCode);
    }

    @Override
    public void setInviteCode(String inviteCode)
    {
        _inviteCode = inviteCode;
        // A fresh data object replaces the old one on every call; with a null code the data is an
        // empty object rather than null.
        GPrimitive data = new Primitive(2);
        if (null != inviteCode)
        {
            data.put(Helpers.staticString("invite_code"), inviteCode);
        }
        setData(data);
    }

    public String getInviteCode()
    {
        return _inviteCode;
    }

    private String _inviteCode;
}
