/*
 * Fetches one card with CardFetchRequest and merges the reply into the card in place. start sends
 * the request. The listener calls apply on success, and calls removeCard2 from the base class when
 * the failure is "invalid_access". The three constructor flags are passed to the request and also
 * decide which lists apply merges, so a list the server sends without its flag set is ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardObject;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Reloads a card from the server (CardFetchRequest) and applies what was asked for: members are
 * decoded into the card's members (new ones added), invites the server no longer lists are
 * removed and new ones added, new objects are added. Card name and times are always applied.
 */
class CardRefresh extends CardActionBase
{
    public CardRefresh(GBrirotoPrivate briroto, GCardPrivate card, boolean members, boolean invites, boolean objects)
    {
        this.briroto = briroto;
        this.card = card;
        _members = members;
        _invites = invites;
        _objects = objects;
    }

    public void start()
    {
        // The listener is bound to this action so its callbacks can reach apply and removeCard2.
        CardFetchRequest request = new CardFetchRequest(new RefreshListener(Helpers.wrapThis(this)), card.getId(), _members, _invites, _objects);
        briroto.getServerPost().invokeEndpoint(request, true, true);
    }

    private void apply(GPrimitive json)
    {
        if (null == json)
        {
            return;
        }
        // Name and modification time are applied whenever present, regardless of the flags.
        if (json.hasKey(Helpers.staticString("name")))
        {
            card.setName(json.getString(Helpers.staticString("name")));
        }
        if (json.hasKey(Helpers.staticString("last_modified_time")))
        {
            card.setLastModifiedTime(json.getLong(Helpers.staticString("last_modified_time")));
        }
        if (_members)
        {
            // A missing "members" list reaches applyMembers as null and counts as empty there.
            applyMembers(card, json.get(Helpers.staticString("members")));
        }
        GPrimitive invites = json.get(Helpers.staticString("invites"));
        if (_invites && (null != invites))
        {
            // ids starts with every invite id in the reply. The next loop takes out each id that
            // matches a current invite and drops the invites that match none, so the ids left are
            // the new ones. Example: server [a, b], card [b, c] → c removed, ids left [a], then a
            // added.
            GVector<String> ids = new GVector<String>();
            int count = invites.size();
            for (int i = 0; i < count; ++i)
            {
                ids.addElement(invites.get(i).getString(Helpers.staticString("id")));
            }
            GArray<GCardInvite> current = card.getInvites();
            // A null invite array counts as empty; the loop runs from the last index down to 0.
            for (int i = ((null != current) ? current.length() : 0) - 1; i >= 0; --i)
            {
                GCardInvite invite = current.at(i);
                // remove reports whether the id was found and takes it out, so one server entry
                // matches at most one card invite.
                if (!ids.remove(invite.getId()))
                {
                    card.removeInvite((GCardInvitePrivate)invite);
                }
            }
            // The ids left name invites new to the card
            for (int i = 0; i < count; ++i)
            {
                GPrimitive item = invites.get(i);
                if (ids.contains(item.getString(Helpers.staticString("id"))))
                {
                    GCardInvitePrivate invite = LibFactory.createCardInvite();
                    invite.setId(item.getString(Helpers.staticString("id")));
                    invite.setCreatedTime(item.getLong(Helpers.staticString("created_time")));
                    // New invites are built as link invites from the entry's "code", with the two
                    // other arguments null.
                    invite.setInvite(LibFactory.createInvite(BrirotoConstants.INVITE_TYPE_LINK, null, null, item.getString(Helpers.staticString("code"))));
                    card.addInvite(invite);
                }
            }
        }
        GPrimitive objects = json.get(Helpers.staticString("objects"));
        // The count is zero unless objects were requested and returned. Existing objects are
        // matched by id and left untouched, and objects the server no longer lists stay on the
        // card.
        for (int i = 0, count = (_objects && (null != objects)) ? objects.size() : 0; i < count; ++i)
        {
            GPrimitive item = objects.get(i);
            if (null == findObject(item.getString(Helpers.staticString("id"))))
            {
                GCardObjectPrivate object = (GCardObjectPrivate)LibFactory.createCardObject();
                object.setId(item.getString(Helpers.staticString("id")));
                object.setType(item.getString(Helpers.staticString("type")));
                // The whole entry, including its id and type, becomes the object's data.
                object.setData(item);
                card.addObjectInternal(object);
            }
        }
    }

    /**
     * Decodes the server's members into the card's members, adding the new ones.
     */
    static void applyMembers(GCardPrivate card, GPrimitive members)
    {
        // Members missing from the reply stay on the card. Example: card has m1, reply [m1, m2] →
        // m1 is decoded in place, m2 is created, decoded and added.
        int count = (null != members) ? members.size() : 0;
        for (int i = 0; i < count; ++i)
        {
            GPrimitive member = members.get(i);
            GCardMemberPrivate existing = findMember(card, member.getString(Helpers.staticString("id")));
            if (null != existing)
            {
                CardMemberCodec.decode(existing, member);
            }
            else
            {
                GCardMemberPrivate created = LibFactory.createCardMember();
                // Decoding before addMember means the card receives an already-filled member.
                CardMemberCodec.decode(created, member);
                card.addMember(created);
            }
        }
    }

    /**
     * Linear search by id with safeEquals; returns null when nothing matches.
     */
    private GCardObject findObject(String id)
    {
        for (GCardObject object : card.getObjects())
        {
            if (Helpers.safeEquals(id, object.getId()))
            {
                return object;
            }
        }
        return null;
    }

    /**
     * Same search over members; a null member array yields null.
     */
    private static GCardMemberPrivate findMember(GCardPrivate card, String id)
    {
        GArray<GCardMember> members = card.getMembers();
        int count = (null != members) ? members.length() : 0;
        for (int i = 0; i < count; ++i)
        {
            GCardMember member = members.at(i);
            if (Helpers.safeEquals(id, member.getId()))
            {
                return (GCardMemberPrivate)member;
            }
        }
        return null;
    }

    private static class RefreshListener extends CardListener<CardRefresh>
    {
        public RefreshListener(CardRefresh owner)
        {
            bind(owner);
        }

        @Override
        public void handleEvents(BaseRequest request, GPrimitive jsonData)
        {
            owner.apply(jsonData);
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // Any other error leaves the card unchanged.
            if (error.equals("invalid_access"))
            {
                owner.removeCard2();
            }
        }
    }

    private boolean _members;
    private boolean _invites;
    private boolean _objects;
}
