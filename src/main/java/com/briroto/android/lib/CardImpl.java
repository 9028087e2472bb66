/*
 * Models one card with its members, invites, objects and activity feed, and turns user actions
 * into server jobs. start hands the Briroto handle to the activity and to every current member and
 * object, and stop withdraws it. Members and objects added while started are started at once.
 * While the handle is set, changes raise bit-flag events on listener 22 through a CommonSink;
 * without it, changes are silent and the job methods return false. Those methods launch helper
 * jobs such as CardRefresh or CardMemberUpdater and return true once the job is launched, not once
 * the server answers.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * A card: a named space whose members share tickets, with its invites, objects and activity.
 * Changes are reported on the card listener (22) while the card is started.
 */
class CardImpl implements GCardPrivate
{
    // Card events (listener 22)
    private static final int CARD_STATE_CHANGED = 0x1;
    /**
     * Each value is a single bit, so the listener receives them as flags in the events mask.
     */
    private static final int CARD_NAME_UPDATED = 0x8;
    private static final int CARD_MEMBER_ADDED = 0x20;
    private static final int CARD_MEMBER_REMOVED = 0x40;
    private static final int CARD_INVITE_ADDED = 0x80;
    private static final int CARD_INVITE_REMOVED = 0x100;

    public CardImpl()
    {
        // All listener and context calls further down delegate to this sink.
        _sink = new CommonSink(Helpers.staticString("Card"));
        _members = new GVector<GCardMember>();
        _invites = new GVector<GCardInvite>();
        _objects = new GVector<GCardObject>();
        // The activity feed gets this card as its owner, so its CHANGED and SYNCED events go out
        // through this card's sink.
        _activity = new CardActivityImpl(this);
        // Constructor default; create replaces it with 2.
        _state = 1;
    }

    /**
     * A card to be created on the server, with a name and a card type.
     */
    public static GCardPrivate create(String name, String typeId)
    {
        // Fields are assigned directly rather than through setName and setState, so no events are
        // raised; the new card is not started, so none could reach listeners anyway.
        CardImpl card = new CardImpl();
        card._name = name;
        card._typeId = typeId;
        card._state = 2;
        return card;
    }

    //
    // Life cycle
    //

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // The activity gets the same handle, so its events can reach this card's raise path.
        _activity.start(briroto);
        for (int ii = 0, count = _members.size(); ii < count; ++ii)
        {
            ((GCardMemberPrivate)_members.elementAt(ii)).start(briroto);
        }
        for (int ii = 0, count = _objects.size(); ii < count; ++ii)
        {
            ((GCardObjectPrivate)_objects.elementAt(ii)).start(briroto, _id);
        }
    }

    @Override
    public void stop()
    {
        for (int ii = 0, count = _members.size(); ii < count; ++ii)
        {
            ((GCardMemberPrivate)_members.elementAt(ii)).stop();
        }
        for (int ii = 0, count = _objects.size(); ii < count; ++ii)
        {
            ((GCardObjectPrivate)_objects.elementAt(ii)).stop();
        }
        _activity.stop();
        // Clearing the handle makes raise silent, and makes every job method return false until
        // start runs again.
        _briroto = null;
    }

    @Override public GBrirotoPrivate getBriroto() { return _briroto; }

    //
    // Fields
    //

    @Override public String getId() { return _id; }
    @Override public String getTypeId() { return _typeId; }
    @Override public void setTypeId(String typeId) { _typeId = typeId; }
    @Override public String getName() { return _name; }
    @Override public String getInviteCode() { return _inviteCode; }
    @Override public void setInviteCode(String inviteCode) { _inviteCode = inviteCode; }
    @Override public void setCreatedTime(long createdTime) { _createdTime = createdTime; }
    public long getCreatedTime() { return _createdTime; }
    @Override public void setLastModifiedTime(long lastModifiedTime) { _lastModifiedTime = lastModifiedTime; }
    public long getLastModifiedTime() { return _lastModifiedTime; }
    @Override public GCardActivityPrivate getActivity() { return _activity; }
    public int getState() { return _state; }

    @Override
    public void setId(String id)
    {
        _id = id;
        // Keeps the activity feed's card id in step with the card's own id.
        _activity.setCardId(id);
    }

    @Override
    public void setName(String name)
    {
        // Only a real change raises NAME_UPDATED; setting the same name twice raises the event
        // once.
        if (!Helpers.safeEquals(name, _name))
        {
            _name = name;
            raise(CARD_NAME_UPDATED, Helpers.wrapThis(this));
        }
    }

    @Override
    public void setState(int state)
    {
        if (state != _state)
        {
            _state = state;
            raise(CARD_STATE_CHANGED, Helpers.wrapThis(this));
        }
    }

    //
    // Members
    //

    @Override
    public GArray<GCardMember> getMembers()
    {
        return _members;
    }

    @Override
    public GCardMember getSelfMember()
    {
        for (int ii = 0, count = _members.size(); ii < count; ++ii)
        {
            GCardMember member = _members.elementAt(ii);
            // Returns the first member flagged as self, or null when none is; a null result makes
            // the sharing and request methods return false.
            if (member.isSelf())
            {
                return member;
            }
        }
        return null;
    }

    @Override
    public void addMember(GCardMemberPrivate member)
    {
        // Duplicates, found with the vector's contains, are ignored and raise no event.
        if ((null == member) || _members.contains(member))
        {
            return;
        }
        // The member takes the card's current id before it is stored, so members added before
        // setId carry a null card id.
        member.setCardId(_id);
        _members.addElement(member);
        if (null != _briroto)
        {
            member.start(_briroto);
        }
        // ADDED is raised after start, so listeners of a started card see a started member.
        raise(CARD_MEMBER_ADDED, member);
    }

    @Override
    public void removeMember(GCardMemberPrivate member)
    {
        // Unknown members are ignored; a removed member is stopped before REMOVED is raised.
        if (!_members.removeElement(member))
        {
            return;
        }
        member.stop();
        raise(CARD_MEMBER_REMOVED, member);
    }

    //
    // Invites and objects
    //

    @Override
    public GArray<GCardInvite> getInvites()
    {
        return _invites;
    }

    @Override
    public void addInvite(GCardInvitePrivate invite)
    {
        if ((null == invite) || _invites.contains(invite))
        {
            return;
        }
        // Invites are never started or stopped, unlike members and objects; they only take the
        // card id.
        invite.setCardId(_id);
        _invites.addElement(invite);
        raise(CARD_INVITE_ADDED, invite);
    }

    @Override
    public void removeInvite(GCardInvitePrivate invite)
    {
        if (_invites.removeElement(invite))
        {
            // Only a removal that found the invite raises REMOVED.
            raise(CARD_INVITE_REMOVED, invite);
        }
    }

    @Override
    public GArray<GCardObject> getObjects()
    {
        return _objects;
    }

    @Override
    public void addObjectInternal(GCardObjectPrivate cardObject)
    {
        // Objects raise no card events when added or removed, unlike members and invites.
        if ((null == cardObject) || _objects.contains(cardObject))
        {
            return;
        }
        cardObject.setCardId(_id);
        _objects.addElement(cardObject);
        if (null != _briroto)
        {
            cardObject.start(_briroto, _id);
        }
    }

    @Override
    public void removeObjectInternal(GCardObjectPrivate cardObject)
    {
        if (_objects.removeElement(cardObject))
        {
            cardObject.stop();
        }
    }

    //
    // Card jobs
    //

    /**
     * Fetches the card with its members, invites and objects.
     */
    @Override
    public boolean refresh()
    {
        // Each job method checks the handle first, so a stopped card launches nothing and reports
        // false.
        if (null == _briroto)
        {
            return false;
        }
        new CardRefresh(_briroto, Helpers.wrapThis(this), true, true, true).start();
        return true;
    }

    /**
     * Acknowledges the card; the answer updates our member's state.
     */
    @Override
    public boolean acknowledge()
    {
        if (null == _briroto)
        {
            return false;
        }
        new CardMemberUpdater(_briroto, Helpers.wrapThis(this)).requestCardRefresh();
        return true;
    }

    @Override
    public boolean rename(String name)
    {
        if (null == _briroto)
        {
            return false;
        }
        // The local name changes, and NAME_UPDATED is raised, before the server request is made.
        setName(name);
        new CardMemberUpdater(_briroto, Helpers.wrapThis(this)).requestCardRename();
        return true;
    }

    @Override
    public boolean removeObject(GCardObject cardObject)
    {
        if (null == _briroto)
        {
            return false;
        }
        // Casts to the private interface, so the object must be one of this library's
        // implementations.
        new CardObjectRemover(_briroto, Helpers.wrapThis(this), (GCardObjectPrivate)cardObject).start();
        return true;
    }

    @Override
    public boolean deleteInvite(GCardInvite invite)
    {
        if (null == _briroto)
        {
            return false;
        }
        new CardInviteRemover(_briroto, Helpers.wrapThis(this), (GCardInvitePrivate)invite).start();
        return true;
    }

    //
    // Sharing and requests
    //

    /**
     * Shares the card ticket's ticket as our member's ticket on this card.
     */
    @Override
    public boolean startSharing(GCardTicket ticket)
    {
        // All four must hold: the card is started, a card ticket is given, it contains a ticket,
        // and there is a self member. If any one is missing, no share starts and the method
        // returns false.
        if ((null == _briroto) || (null == ticket) || (null == ticket.getTicket()) || (null == getSelfMember()))
        {
            return false;
        }
        new CardTicketShare(_briroto, Helpers.wrapThis(this), (GCardTicketPrivate)ticket).start();
        return true;
    }

    @Override
    public boolean stopSharing()
    {
        GCardMember self = getSelfMember();
        if ((null == _briroto) || (null == self) || (null == self.getTicket()))
        {
            return false;
        }
        // Stopping uses the self member's current ticket, so it ends whatever share that member
        // holds rather than one passed in.
        new CardTicketShare(_briroto, Helpers.wrapThis(this), (GCardTicketPrivate)self.getTicket()).stop();
        return true;
    }

    /**
     * Sends the card ticket's ticket as our member's request to the members it names.
     */
    @Override
    public boolean startRequesting(GCardTicket ticket)
    {
        GCardMember self = getSelfMember();
        if ((null == _briroto) || (null == ticket) || (null == self))
        {
            return false;
        }
        GTicket request = ticket.getTicket();
        if (null == request)
        {
            return false;
        }
        // Tags the card ticket with this card and our member and records it as the member's
        // request. card_id is then added to the ticket's data before sending.
        GCardTicketPrivate cardTicket = (GCardTicketPrivate)ticket;
        cardTicket.setCardId(_id);
        cardTicket.setCardMemberId(self.getId());
        ((GCardMemberPrivate)self).setRequest(cardTicket);
        request.appendData(0, Helpers.staticString("card_id"), CoreFactory.createPrimitive(_id));
        // Returns whatever sendTicket reports, unlike the other job methods, which return true
        // once the job is launched.
        return _briroto.sendTicket(request);
    }

    /**
     * A request needs a reply from us when it names no members or names our member.
     */
    @Override
    public boolean shouldReply(GCardTicket request)
    {
        GCardMember self = getSelfMember();
        if ((null == request) || (null == self))
        {
            return false;
        }
        GArray<GCardMemberDescriptor> members = request.getCardMembers();
        // A null or empty member list means the request is addressed to everyone.
        int count = (null == members) ? 0 : members.length();
        if (0 == count)
        {
            return true;
        }
        for (int ii = 0; ii < count; ++ii)
        {
            // Compares each named member's id with our member's id; e.g. members [a, b] and self
            // id b return true at the second entry.
            if (Helpers.safeEquals(members.at(ii).getId(), self.getId()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts an activity event of the given type to the card; target names the member it is about.
     */
    @Override
    public boolean createEvent(String type, GPrimitive data, String target)
    {
        // Needs a started card with an id and a non-empty type; a card from create that has no id
        // yet cannot post events.
        if ((null == _briroto) || (null == _id) || Helpers.isEmpty(type))
        {
            return false;
        }
        // When data is given, target is put into the caller's own primitive, so the caller sees
        // that change.
        GPrimitive payload = (null != data) ? data : new Primitive(2);
        if (null != target)
        {
            payload.put(Helpers.staticString("target"), target);
        }
        _briroto.getServerPost().invokeEndpoint(new CardActivityPost(null, Helpers.wrapThis(this), type, payload), true);
        return true;
    }

    //
    // Events
    //

    private void raise(int events, Object param)
    {
        // Events raised while stopped are dropped, not queued.
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 22, events, param);
        }
    }

    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink sink) { _sink.deriveContext(sink); }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        // Listener events, including those forwarded by the activity feed, go out with this card
        // as the source.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private CommonSink _sink;
    private GBrirotoPrivate _briroto;
    private String _id;
    private String _typeId;
    private String _name;
    private String _inviteCode;
    private long _createdTime;
    private long _lastModifiedTime;
    /**
     * Set by create, the constructor and setState; a change through setState raises STATE_CHANGED.
     */
    private int _state;
    private GVector<GCardMember> _members;
    private GVector<GCardInvite> _invites;
    private GVector<GCardObject> _objects;
    private CardActivityImpl _activity;
}
