/*
 * Converts users to and from GPrimitive maps holding an id, a name, an optional avatar image and a
 * ticket list. Ticket content goes through MessageTicket and avatar data through MessageImage.
 * encodeUsers decides which users to send: never the local user, and others only in detail mode or
 * when their active ticket has not expired by a given time.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

class MessageUser
{
    /**
     * Ticket entries are created with LibFactory.createTicket(true) and added whatever
     * decodeTicket returns. An avatar updates the user's existing image only when its "data"
     * string decodes to a drawable, so an undecodable image leaves the avatar as it was.
     */
    public static void decodeUser(GUserPrivate user, GPrimitive user_data)
    {
        user.setId(user_data.getString(Helpers.staticString("id")));
        user.setNicknameCore(user_data.getString(Helpers.staticString("name")));

        GPrimitive tickets = user_data.get(Helpers.staticString("tickets"));
        if (tickets != null)
        {
            int num = tickets.size();
            for (int jj = 0; jj < num; ++jj)
            {
                GPrimitive ticket = tickets.get(jj);
                GTicketPrivate t = LibFactory.createTicket(true);
                MessageTicket.decodeTicket(t, ticket);
                user.addTicket(t);
            }
        }
        GPrimitive avatar = user_data.get(Helpers.staticString("avatar"));
        if (avatar != null)
        {
            GDrawable image = MessageImage.decodeImage(avatar.getString(Helpers.staticString("data")));
            if (image != null)
            {
                // The user's avatar must be a GImagePrivate for this cast to succeed.
                GImagePrivate img = (GImagePrivate)user.getAvatar();
                img.setDrawable(image);
                // 2: image fetched
                img.setState(2);
            }
        }
    }

    /**
     * A null array leaves the vector unchanged; otherwise each element adds one new user.
     */
    public static void decodeUsers(GVector<GUser> users, GPrimitive data)
    {
        if (data == null)
        {
            return;
        }

        int num = data.size();
        for (int ii = 0; ii < num; ++ii)
        {
            GPrimitive user = data.get(ii);
            GUserPrivate u = LibFactory.createUser();
            decodeUser(u, user);
            users.addElement(u);
        }
    }

    /**
     * Id and name are written only when non-empty. The avatar is encoded only with detail, and
     * only when MessageImage produces data. An active ticket is sent in detail form as a
     * one-element "tickets" array, the same shape decodeUser reads.
     */
    public static void encodeUser(GUser user, GPrimitive out, boolean detail)
    {
        String id = user.getId();
        if (!Helpers.isEmpty(id))
        {
            out.put(Helpers.staticString("id"), id);
        }

        String name = user.getNickname();
        if (!Helpers.isEmpty(name))
        {
            out.put(Helpers.staticString("name"), name);
        }

        if (detail)
        {
            // provide data
            GDrawable drawable = user.getAvatar().getDrawable();
            String image_data = MessageImage.encodeImage(drawable);
            if (image_data != null)
            {
                GPrimitive bit_image = CoreFactory.createPrimitive(2);
                MessageImage.encodeImage(image_data, bit_image);
                out.put(Helpers.staticString("avatar"), bit_image);
            }
        }

        GTicket active = user.getActive();
        if (active != null)
        {
            // 1: array primitive, 2: map primitive
            GPrimitive ticket_frame = CoreFactory.createPrimitive(1);
            GPrimitive ticket_data = CoreFactory.createPrimitive(2);
            MessageTicket.encodeTicket(active, ticket_data, true);
            ticket_frame.put(ticket_data);
            out.put(Helpers.staticString("tickets"), ticket_frame);
        }
    }

    public static void encodeUsers(GArray<GUser> users, GPrimitive out, boolean detail, long timeValue)
    {
        int count = users.length();
        for (int ii = 0; ii < count; ++ii)
        {
            GUser user = users.at(ii);
            if (user.isSelf())
            {
                continue;
            }
            GTicket active = user.getActive();
            // Example: with timeValue 1000, a ticket expiring at 1000 is sent and one expiring at
            // 999 is not, unless detail is set. Users are always encoded here without detail, so
            // no avatars are included.
            if (detail || (active != null && active.getExpireTime() >= timeValue))
            {
                GPrimitive u = CoreFactory.createPrimitive(2);
                encodeUser(user, u, false);
                out.put(u);
            }
        }
    }
}
