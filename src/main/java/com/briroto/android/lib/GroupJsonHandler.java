/*
 * Collects a group response from streamed JSON callbacks: the result at depth 1, group fields such
 * as events, name and time at depth 2, and member objects carrying id and invite at depth 4. Each
 * depth-4 object becomes a member that is kept only if it closes with a non-empty user id. The
 * handler pops itself off the handler stack when the object at the depth given to the constructor
 * closes.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class GroupJsonHandler extends BaseResponseHandler
{
    public GroupJsonHandler(int depth)
    {
        groupDepth = depth;
        events = 0;
        members = new GVector<>();
    }

    @Override
    public boolean startObject(int depth)
    {
        // Each depth-4 object starts a new member, replacing the previous one, which endObject has
        // already kept or dropped.
        if (4 == depth)
        {
            member = new GroupMemberImpl();
        }
        return true;
    }

    @Override
    public boolean endObject(int depth)
    {
        // Closing the object at groupDepth hands control back to the previous handler. A depth-4
        // close keeps the member only with a non-empty user id, so an entry with an invite but no
        // id is dropped.
        if (depth == groupDepth)
        {
            handlerStack.popHandler();
        }
        else if (4 == depth)
        {
            String userID = member.getUserId();
            if (!Helpers.isEmpty(userID))
            {
                members.addElement(member);
            }
        }
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive primitive)
    {
        // Matches the inherited key at each depth; unknown keys and other depths are ignored.
        switch (depth)
        {
            case 1:
            {
                if (key.equals("result"))
                {
                    result = primitive.ownString(true);
                }
                break;
            }

            case 2:
            {
                if (key.equals("events"))
                {
                    events = primitive.getLong();
                }
                else if (key.equals("public"))
                {
                    // value is read and discarded
                    primitive.getBool();
                }
                else if (key.equals("name"))
                {
                    // name is taken only when the primitive type is 4; any other type leaves it as
                    // before.
                    if (4 == primitive.getType())
                    {
                        name = primitive.ownString(false);
                    }
                }
                else if (key.equals("time"))
                {
                    time = primitive.getLong();
                }
                else if (key.equals("branding"))
                {
                    // ignored
                }
                else if (key.equals("error"))
                {
                    error = primitive.ownString(true);
                }
                else if (key.equals("error_detail"))
                {
                    errorDetail = primitive.ownString(true);
                }
                break;
            }

            case 4:
            {
                if (key.equals("id"))
                {
                    String userID = primitive.ownString(true);
                    member.setUserId(userID);
                }
                else if (key.equals("invite"))
                {
                    String code = primitive.ownString(true);
                    // Invite codes pass through TicketCode.cleanupInviteCode before being stored
                    // on the member.
                    code = TicketCode.cleanupInviteCode(code);
                    member.setInviteCode(code);
                }
                break;
            }
        }
        return true;
    }

    public long events;
    public String name;
    public GVector<GGroupMemberPrivate> members;
    private GGroupMemberPrivate member;
    private int groupDepth;
}
