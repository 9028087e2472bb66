/*
 * Turns each object directly inside one JSON array into an invite and appends it to the caller's
 * list when the object closes. The code, type, subtype, name and address are read from the
 * object's scalar fields. The first startArray fixes the reference level: objects one level below
 * it start invites, deeper values are ignored, and the matching endArray pops the handler off the
 * stack.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

/**
 * Parses an "invites" array into invites appended to the given list, then pops itself when the
 * array ends. Levels are taken relative to the array, so it works at any nesting.
 */
class InvitesHandler extends JsonHandlerBasic
{
    private GJsonHandlerStack _handlerStack;
    private GVector<GInvitePrivate> _invites;
    private GInvitePrivate _invite;
    private String _key;
    /**
     * -1 means no array has been seen yet; only the first startArray sets it.
     */
    private int _arrayLevel = -1;

    public InvitesHandler(GJsonHandlerStack handlerStack, GVector<GInvitePrivate> invites)
    {
        _handlerStack = handlerStack;
        _invites = invites;
    }

    @Override
    public boolean startArray(int level)
    {
        if (_arrayLevel < 0)
        {
            // Arrays nested inside an invite leave the level unchanged, so their ends do not pop
            // the handler.
            _arrayLevel = level;
        }
        return true;
    }

    @Override
    public boolean endArray(int level)
    {
        if (level == _arrayLevel)
        {
            _handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean startObject(int level)
    {
        if (level == _arrayLevel + 1)
        {
            // Each invite starts out blank through create, so a type field read later overrides
            // the type that create set.
            _invite = (GInvitePrivate)InviteImpl.create(0, null, null);
        }
        return true;
    }

    @Override
    public boolean endObject(int level)
    {
        if ((level == _arrayLevel + 1) && (null != _invite))
        {
            _invites.addElement(_invite);
            _invite = null;
        }
        return true;
    }

    @Override
    public boolean startPair(int level, String name)
    {
        _key = name;
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive primitive)
    {
        // Values inside nested objects or arrays, and values that come before any key, are
        // skipped.
        if ((level != _arrayLevel + 1) || (null == _invite) || (null == _key))
        {
            return true;
        }
        // Both id and code write the invite code, so whichever comes later in the object wins.
        if (_key.equals("id"))
        {
            // A numeric id is kept as its decimal string, as the invite code.
            _invite.setCode(Helpers.toString(primitive.getLong()));
        }
        else if (_key.equals("code"))
        {
            _invite.setCode(primitive.ownString(false));
        }
        else if (_key.equals("type"))
        {
            _invite.setType(InviteImpl.typeStringToEnum(primitive.getString(true)));
        }
        else if (_key.equals("subtype"))
        {
            _invite.setSubtype(primitive.ownString(false));
        }
        else if (_key.equals("name"))
        {
            _invite.setName(primitive.ownString(false));
        }
        else if (_key.equals("address"))
        {
            _invite.setAddress(primitive.ownString(false));
        }
        return true;
    }
}
