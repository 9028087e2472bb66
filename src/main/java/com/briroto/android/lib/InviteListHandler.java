/*
 * Turns a JSON array of invite objects into invites appended to the caller's vector, working as
 * one handler on a JSON handler stack. Each object at nesting level 3 starts a fresh invite. Its
 * type, subtype, name and address members fill that invite, and closing the object appends it.
 * When the array at level 2 closes, the stack is popped so parsing returns to the previous
 * handler.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

class InviteListHandler extends BaseResponseHandler
{
    public InviteListHandler(GJsonHandlerStack handlerStack, GVector<GInvitePrivate> invites)
    {
        this.handlerStack = handlerStack;
        this.invites = invites;
    }

    @Override
    public boolean startObject(int level)
    {
        if (level == 3) {
            currentInvite = new InviteImpl();
        }
        return true;
    }

    @Override
    public boolean endObject(int level)
    {
        if (level == 3) {
            invites.addElement(currentInvite);
            currentInvite = null;
        }
        return true;
    }

    @Override
    public boolean endArray(int level)
    {
        if (level == 2) {
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive primitive)
    {
        if (level == 3) {
            // key comes from the base handler and names the member being read; members with other
            // names are skipped.
            if (key.equals("type")) {
                String type = primitive.getString(true);
                currentInvite.setType(InviteImpl.typeStringToEnum(type));
            } else if (key.equals("subtype")) {
                currentInvite.setSubtype(primitive.ownString(false));
            } else if (key.equals("name")) {
                currentInvite.setName(primitive.ownString(false));
            } else if (key.equals("address")) {
                currentInvite.setAddress(primitive.ownString(false));
            }
        }
        return true;
    }

    private GVector<GInvitePrivate> invites;
    private GInvitePrivate currentInvite;
}
