/*
 * Shows the members of one card on a map: each member's user and ticket are drawn through an
 * internal event layer, and that layer follows a chosen set of members, with or without their
 * ticket destinations. start() builds the internal CardEventLayer and must run before the other
 * calls, since nearly every method goes through it. setCard then attaches a card once, subscribing
 * to the card and to each member, user and ticket, and stop() undoes those subscriptions and
 * clears the card. Members are kept in _members, which the event layer edits as members come and
 * go and which the lock-on and follow-region code scan. Tickets are shown or hidden by comparing
 * their expiry with the Briroto time minus _filterTime.
 */
package com.briroto.android.map;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class MapLayerCard implements GMapLayerCard
{
    public MapLayerCard()
    {
        // The member list exists from construction, so stop(), follow-region queries and member
        // events can scan it before any card is attached; it starts empty.
        _members = new GVector<GCardMember>();
    }

    //  GMapLayerCard
    @Override
    public void setMapLayerCardListener(GMapLayerCardListener listener)
    {
        _listener = listener;
    }

    @Override
    public void setCard(GCard card)
    {
        // Passes no configuration, so the default style is left alone and tickets and users are
        // added with the plain add calls.
        setCard(card, null);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//  Card will only be set once
////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setConfiguration(GPrimitive config)
    {
        // Goes straight to the internal layer, which is created in start(), so start() must have
        // run first.
        _layer.setConfiguration(config);
    }

    @Override
    public void setCard(GCard card, GPrimitive config)
    {
        // The default style is applied even when the card itself is turned away below, for example
        // because a card is already attached.
        if (config != null)
        {
            _layer.setDefaultStyle(config);
        }

        // Only the first non-null card is taken; later calls keep the existing card until stop()
        // clears _card.
        if (card != null && _card == null)
        {
            _card = card;
            _layer.subscribeToCardEvents(_card);

            // A null member array leaves the card attached with no members, and the ticket refresh
            // and member setup are skipped.
            GArray<GCardMember> members = card.getMembers();
            if (members != null)
            {
                int numMembers = members.length();
                for (int ii=0; ii<numMembers; ++ii)
                {
                    // Subscribe to each member's ticket and user.
                    GCardMember member = members.at(ii);

                    // Add member explicitly that way we can change the status icons before the ticket/user is added.
                    _members.addElement(member);

                    // A member with no card ticket, or no ticket inside it, gets nothing drawn
                    // here for its ticket, but its user can still be drawn below.
                    GTicket ticket = getTicketForMember(member);
                    if (ticket != null)
                    {
                        if (config != null)
                        {
                            _layer.addTicketToMap(ticket, config);
                        }
                        else
                        {
                            _layer.addTicketToMap(ticket);
                        }

                        _layer.subscribeToTicketEvents(ticket);
                    }

                    GUser user = findUserForMember(member);
                    if (user != null)
                    {
                        if (config != null)
                        {
                            _layer.addUserToMap(user, config.clone());
                        }
                        else
                        {
                            _layer.addUserToMap(user);
                        }

                        _layer.subscribeToUserEvents(user);
                    }
                    // Card-member events are subscribed for every member, even one with no user or
                    // ticket. The four state icons pushed next (states 1, 2, 4 and 5) go through
                    // setMemberStateDrawable, which does nothing when no user is found; each
                    // drawable is null when no avatar provider is set.
                    _layer.subscribeToCardMemberEvents(member);

                    // Update member state icons.
                    setMemberStateDrawable(member, 1, getMemberStateDrawable(member, 1));
                    setMemberStateDrawable(member, 2, getMemberStateDrawable(member, 2));
                    setMemberStateDrawable(member, 4, getMemberStateDrawable(member, 4));
                    setMemberStateDrawable(member, 5, getMemberStateDrawable(member, 5));
                }

                // Filter the tickets that are in the past.
                refreshMemberTickets();
            }

            // The listener is told once per attached card, after every member is in place and
            // expired tickets have been filtered.
            if (_layer.getLayerListener() != null)
            {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    @Override
    public void setActiveMember(GCardMember member)
    {
        // A null member, or one whose user cannot be resolved, clears the active user. Otherwise
        // the user is set only if it differs from the current one and the member is in _members.
        GUser activeUser = findUserForMember(member);
        // This clearing branch does not recompute the following-self flag; it is only recomputed
        // when a different user is chosen.
        if (activeUser == null)
        {
            // set active user to null means clear all selected drawables
            _layer.setActiveUser(null);
        }
        else if (activeUser != _layer.getActiveUser())
        {
            if (activeUser != null)
            {
                // Confirm that the passed in member is valid.
                if (_members.contains(member) == true)
                {
                    // Set the active user.
                    _layer.setActiveUser(activeUser);

                    // Notify the map layer listener that the active region has changed.
                    GMapLayerListener layerListener = _layer.getLayerListener();
                    if (layerListener != null)
                    {
                        layerListener.activeRegionChanged();
                    }
                }
            }
            else
            {
                _layer.setActiveUser(null);
            }

            // Update the following self flag.
            updateFollowingSelfFlag();
        }
    }

    @Override
    public void setFollowingMode(int followingMode)
    {
        // Modes 2 to 5 each build a fresh list of lock-on items and hand it to the layer. Mode 1
        // unlocks. Any other value changes no lock, but it is still stored as the following mode
        // below.
        switch (followingMode)
        {
            case 1:
                _layer.unlockItems();
                break;

            // All members and their destinations.
            case 3:
            {
                // Members whose user cannot be found, or who are inactive, are left out. Their
                // tickets count only when the state is not 64 and a destination exists. For
                // example, member A with a live ticket that has a destination gives 2 items.
                // Member B, not self, with an expired ticket gives none. Member C with a live
                // state-64 ticket gives 1. That makes 3 items.
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                int count = _members.length();
                for (int index = 0; index < count; ++index)
                {
                    GCardMember member = _members.at(index);

                    GUser user = findUserForMember(member);
                    if (user != null && isMemberInactive(member) == false)
                    {
                        items.addElement(new LockableItemUser(user));

                        GTicket ticket = getTicketForMember(member);
                        if (ticket != null && ticket.getState() != 64 && ticket.getDestination() != null)
                        {
                            items.addElement(new LockableItemTicket(ticket));
                        }   
                    }
                }
                _layer.lockOnItems(items, false);
                break;
            }

            // All members.
            case 2:
            {
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                int count = _members.length();
                for (int index = 0; index < count; ++index)
                {
                    GCardMember member = _members.at(index);

                    GUser user = findUserForMember(member);
                    if (user != null && isMemberInactive(member) == false)
                    {
                        items.addElement(new LockableItemUser(user));
                    }
                }
                _layer.lockOnItems(items, false);
                break;
            }

            // Active member.
            case 4:
            {
                // Only the layer's current active user is considered, and only if it maps back to
                // an active member of this card; otherwise an empty list is locked on.
                GUser user = _layer.getActiveUser();
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                if (user != null)
                {
                    // Make sure the user associated to the specified map annotation belongs to members.
                    GCardMember member = findMemberForUser(user);
                    if (member != null && isMemberInactive(member) == false)
                    {
                        // Add the active user for lock on.
                        items.addElement(new LockableItemUser(user));
                    }
                }
                _layer.lockOnItems(items, false);
                break;
            }

            // Active member and its destination.
            case 5:
            {
                GUser user = _layer.getActiveUser();
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                if (user != null)
                {
                    // Make sure the user associated to the specified map annotation belongs to members.
                    GCardMember member = findMemberForUser(user);
                    if (member != null && isMemberInactive(member) == false)
                    {
                        // Add the active user for lock on.
                        items.addElement(new LockableItemUser(user));

                        // Also add the associated ticket if it's still valid.
                        GTicket ticket = getTicketForMember(member);
                        // Unlike mode 3, the destination is not checked here, so a ticket without
                        // a destination is still added as a lock item.
                        if (ticket != null && ticket.getState() != 64)
                        {
                            items.addElement(new LockableItemTicket(ticket));
                        }
                    }
                }
                _layer.lockOnItems(items, false);
                break;
            }
        }

        // set the following mode on the internal layer.
        _layer.setFollowingMode(followingMode);

        // Update the following self flag.
        updateFollowingSelfFlag();
    }

    @Override
    public int getFollowingMode()
    {
        return _layer.getFollowingMode();
    }

    @Override
    public void setUserVisualAdjustmentEnabled(boolean allowed)
    {
        // Stored on the internal layer. start() after stop() builds a new layer, so this and the
        // other layer settings must be applied again after a restart.
        _layer.setUserActiveStateAdjustStyle(allowed);
    }

    @Override
    public boolean getUserVisualAdjustmentEnabled()
    {
        return _layer.getUserActiveStateAdjustStyle();
    }

    @Override
    public void setMemberStateDrawable(GCardMember member, int state, GDrawable drawable)
    {
        // Drawables are keyed on the layer by the member's user, so a member whose user cannot be
        // resolved yet gets nothing. Nothing is kept here to reapply later.
        GUser user = findUserForMember(member);
        if (user != null)
        {
            _layer.setUserStateDrawable(user, state,drawable);
        }
    }

    @Override
    public void setMemberDestinationDrawable(GCardMember member, int state, GDrawable drawable)
    {
        GUser user = findUserForMember(member);
        if (user != null)
        {
            _layer.setUserDestinationDrawable(user, state, drawable);
        }
    }

    @Override
    public void setLayerListener(GMapLayerListener listener)
    {
        // The listener lives on the internal layer; setCard, setActiveMember and eventsOccurred
        // read it from there to report activeRegionChanged.
        _layer.setLayerListener(listener);
    }

    @Override
    public void setAvatarProvider(GAvatarProvider provider)
    {
        // Read by getMemberStateDrawable whenever state icons are pushed; setting it after a card
        // is attached does not refresh icons already pushed.
        _avatarProvider = provider;
    }

    @Override
    public void mapRegionWasChanged(boolean animated)
    {
        _layer.mapRegionWasChanged(animated);
    }

    @Override
    public void userMapMovement()
    {
        // The lock state is read before the movement is forwarded to the internal layer. The card
        // listener is told only if the layer is locked at that moment, and the movement is
        // forwarded in either case.
        if (_layer.isLocked() == true)
        {
            if (_listener != null)
            {
                _listener.cardLayerLockWasBroken((GMapLayerCard)Helpers.wrapThis(this));
            }
        }

        // Route movement to internal layer.
        _layer.userMapMovement();
    }

    /**
     * A negative timeout turns filtering off: the reference time becomes 0. For example, timeout
     * 60000 with Briroto time 1,000,000 hides tickets that expired before 940,000.
     */
    @Override
    public void filterExpiredTickets(long timeout)
    {
        // Stored before the refresh because refreshMemberTickets and isMemberInactive both read
        // _filterTime. The new value also changes later lock-on and follow-region choices. The
        // refresh reads the Briroto time, so start() must have run.
        _filterTime = timeout;

        refreshMemberTickets();
    }

    // Map Layer
    @Override
    public void start(GBriroto brirotoSDK, GMapProvider mapProvider)
    {
        // Repeat calls while started, or calls with a null SDK or provider, do nothing and report
        // nothing.
        if (_started == false && brirotoSDK != null && mapProvider != null)
        {
            _briroto = brirotoSDK;
            _mapProvider = mapProvider;

            _layer = new CardEventLayer(brirotoSDK, mapProvider, this);
            // The layer is started before it is configured. Following mode 3 is set on the layer
            // directly rather than through setFollowingMode, so no lock-on list is built and the
            // following-self flag is not computed until setFollowingMode is called.
            _layer.start();

            // Follow all members and their destinations.
            _layer.setFollowingMode(3);

            // Set ticket and location lookups used for the follow region calculation when following members.
            _layer.setTicketLookup(new CardLayerTicketLookup(this));
            // The two lookups send the layer's ticket and location queries back to
            // getCorrectTicket and getCorrectLocation, so follow regions use card members' tickets
            // and track positions.
            _layer.setLocationLookup(new CardLayerLocationLookup(this));

            _started = true;
        }
    }

    @Override
    public void stop()
    {
        // _card is cleared after stop(), so setCard can attach a card again after a restart.
        if (_started == true)
        {
            // Each member's subscriptions, user and ticket are removed through the layer before
            // the member list is cleared.
            int numMembers = _members.length();
            for (int ii=0; ii<numMembers; ++ii)
            {
                GCardMember member = _members.at(ii);
                _layer.unsubscribeFromCardMemberEvents(member);

                GUser user = findUserForMember(member);
                if (user != null)
                {
                    _layer.removeUserFromMap(user);
                    _layer.unsubscribeFromUserEvents(user);
                }

                GTicket ticket = getTicketForMember(member);
                if (ticket != null)
                {
                    _layer.removeTicketFromMap(ticket);
                    _layer.unsubscribeFromTicketEvents(ticket);
                }

                // Location is stopped at most once, at the first self member, because
                // _locationStarted is reset right after.
                if (member.isSelf() == true && _locationStarted == true)
                {
                    _briroto.getLocationManager().stopLocation(false);
                    _locationStarted = false;
                }
            }
            _members.removeAllElements();

            if (_card != null)
            {
                _layer.unsubscribeFromCardEvents(_card);
                _card = null;
            }

            // The layer is stopped last, after every removal and unsubscription has gone through
            // it.
            _layer.stop();

            _started = false;
        }
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        // The annotation's user is matched back to a card member, so annotations for users outside
        // this card are ignored. Type 2 reports the member, type 3 reports its destination, and
        // any other type reports nothing.
        GUser user = _layer.getUserForAnnotation(annotation);
        GCardMember member = findMemberForUser(user);
        if (member != null)
        {
            if (2 == annotation.getAnnotationType())
            {
                if (_listener != null)
                {
                     _listener.memberWasSelected((GMapLayerCard)Helpers.wrapThis(this), member);
                }
            }
            else if (3 == annotation.getAnnotationType())
            {
                if (_listener != null)
                {
                     _listener.memberDestinationWasSelected((GMapLayerCard)Helpers.wrapThis(this), member);
                }
            }
        }
    }

    @Override
    public void locationWasTapped(GLatLng latLng)
    {
        // Nothing for now.
    }

    @Override
    public void locationWasLongPressed(GLatLng latLng)
    {
        // Nothing for now.
    }

    @Override
    public GMapRegion getFollowRegion()
    {
        GMapRegion region = null;
        // Modes without a case, such as 1, leave the region null; it is returned as is, without
        // capping.
        switch (_layer.getFollowingMode())
        {
            case 2:
                region = getFollowRegionForMembers(false);
                break;

            case 3:
                region = getFollowRegionForMembers(true);
                break;

            case 4:
                region = getFollowRegionForActiveUser(false);
                break;

            case 5:
                region = getFollowRegionForActiveUser(true);
                break;
        }

        if (region != null)
        {
            region.capToMinimumSpan(_layer.getMinimumSpan());
        }

        return region;
    }


    //  Methods
    private void refreshMemberTickets()
    {
        // The reference time is 0 when _filterTime is negative, and otherwise the Briroto time
        // minus _filterTime. With the default _filterTime of 0 and a time of 5000, a ticket
        // expiring at 4999 is removed and one expiring at 5000 stays.
        long filterTime = 0;
        if (0 <= _filterTime)
        {
            // Set the filter time based off the provided value and the Briroto time.
            filterTime = _briroto.getTime() - _filterTime;
        }

        int count = _members.length();
        for (int index = 0; index < count; ++index)
        {
            GCardMember member = _members.at(index);
            GTicket ticket = getTicketForMember(member);
            if (ticket != null)
            {
                // Get the user for the map.
                GUser user = findUserForMember(member);

                // If the ticket has expired, remove it.
                if (ticket.getExpireTime() < filterTime)
                {
                    // Only remove the user from the map if not self.
                    if (member.isSelf() == false)
                    {
                        // The self user stays on the map even when its ticket has expired; only
                        // that ticket is removed.
                        _layer.removeUserFromMap(user);
                    }

                    // Remove ticket from the map.
                    _layer.removeTicketFromMap(ticket);
                }
                else
                {
                    // Every refresh re-adds each unexpired ticket and its user without
                    // configuration, so a later, longer timeout brings back tickets an earlier
                    // refresh hid.
                    _layer.addUserToMap(user);
                    _layer.addTicketToMap(ticket);
                }
            }
        }
    }

    private GAvatarProvider getAvatarProvider()
    {
        return _avatarProvider;
    }

    private GCardMember findMemberForUser(GUser user)
    {
        if (user != null)
        {
            // A linear scan comparing users by reference, and the first match wins. Each step
            // resolves the member's user through the user manager, so the cost grows with the
            // member count.
            int numMembers = _members.length();
            for (int ii=0; ii<numMembers; ++ii)
            {
                GCardMember member = _members.at(ii);
                if (user == findUserForMember(member))
                {
                    return member;
                }
            }
        }

        return null;
    }

    public GTicket getCorrectTicket(GUser user)
    {
        // Null when the user is not a member of this card, or when that member has no ticket.
        GCardMember member = findMemberForUser(user);
        if (member != null)
        {
            return getTicketForMember(member);
        }

        return null;
    }

    public GLocation getCorrectLocation(GUser user)
    {
        // Get the user's location.
        GLocation location = null;

        // The user must not be null. The self user's own location is used; any other user is
        // placed at the last point of its ticket's track, so a member with no ticket, track or
        // points gets null.
        if (user.isSelf() == true)
        {
            location = user.getLocation();
        }
        else
        {
            // Attempt to get the latest track location from the ticket if the user is a member of the card.
            GTicket ticket = getCorrectTicket(user);
            if (ticket != null)
            {
                GTrack track = ticket.getTrack();
                if (track != null)
                {
                    GList<GLocation> locations = track.getLocations();
                    if (locations != null)
                    {
                        // Make sure we have at least one location.
                        int count = locations.length();
                        if (0 < count)
                        {
                            // Return the last location in the track.
                            location = locations.getLast();
                        }
                    }
                }
            }
        }

        return location;
    }

    /**
     * Inactive means not self, and either without a ticket or with one that expired before the
     * reference time. For example, timeout 60000 at time 1,000,000 makes a ticket expiring at
     * 939,999 inactive and one expiring at 940,000 active.
     */
    private boolean isMemberInactive(GCardMember member)
    {
        // Special case if this user is self, self is never inactive.
        if (member.isSelf() == true)
        {
            return false;
        }

        // Get the member's ticket.
        GTicket ticket = getTicketForMember(member);
        if (ticket == null)
        {
            return true;
        }

        // Determine if the ticket has expired based off the filter time.
        long referenceTime = 0;
        if (0 <= _filterTime)
        {
            // Set the reference time based off the filter time and the Briroto time.
            referenceTime = _briroto.getTime() - _filterTime;
        }
        if (ticket.getExpireTime() < referenceTime)
        {
            return true;
        }

        // Member is not considered inactive.
        return false;
    }

    /**
     * The user ID is tried first, then the card ticket's invite code. The user manager is read
     * through _briroto, so start() must have run.
     */
    private GUser findUserForMember(GCardMember member)
    {
        if (member != null)
        {
            String userId = member.getUserId();
            if (userId != null)
            {
                GUser user = _briroto.getUserManager().findUserByUserId(userId);
                if (user != null)
                {
                    return user;
                }
            }

            GCardTicket cardTicket = member.getTicket();
            if (cardTicket != null)
            {
                String inviteCode = cardTicket.getInviteCode();
                if (inviteCode != null)
                {
                    GUser user = _briroto.getUserManager().findUserByInviteCode(inviteCode);
                    if (user != null)
                    {
                        return user;
                    }
                }
            }
        }

        return null;
    }

    private GTicket getTicketForMember(GCardMember member)
    {
        if (member != null)
        {
            // Returns the ticket held in the member's card ticket; a null member, card ticket or
            // ticket each give null.
            GCardTicket cardTicket = member.getTicket();
            if (cardTicket != null)
            {
                return cardTicket.getTicket();
            }
        }

        return null;
    }

    protected GDrawable getMemberStateDrawable(GCardMember member, int state)
    {
        GDrawable drawable;
        // Protected, so a subclass can supply its own drawables. setCard and member-add events
        // call it for states 1, 2, 4 and 5, and without an avatar provider every state gets null.
        if (getAvatarProvider() != null)
        {
            drawable = getAvatarProvider().getMemberStateDrawable(member, state);
        }
        else
        {
            drawable = null;
        }

        return drawable;
    }

    //  Layer utilities
    private GMapRegion getFollowRegionForMembers(boolean includeTicket)
    {
        GVector<GLatLng> points;

        // Create an empty vector.
        points = new GVector<GLatLng>();

        // Points come from every active member with a resolvable user: its position when it has
        // one, plus, if includeTicket is set, its destination when the ticket state is not 64. An
        // empty list is still passed on to the layer.
        int count = _members.length();
        for (int index = 0; index < count; ++index)
        {
            GCardMember member = _members.at(index);
            GUser user = findUserForMember(member);
            if (user != null && isMemberInactive(member) == false)
            {
                // Get a reference to the user's location.
                GLatLng userLocation = getCorrectLocation(user);
                if (userLocation != null && userLocation.hasLocation())
                {
                    // Add the user's location to the vector.
                    points.addElement(userLocation);
                }

                if (includeTicket == true)
                {
                    GTicket ticket = getTicketForMember(member);
                    if (ticket != null && ticket.getState() != 64 && ticket.getDestination() != null)
                    {
                        points.addElement(ticket.getDestination());
                    }
                }
            }
        }

        // Get the follow region from the base layer.
        return _layer.followRegionForLatLngs(points);
    }

    private GMapRegion getFollowRegionForActiveUser(boolean includeTicket)
    {
        // The same rules as getFollowRegionForMembers, applied to the active user alone; a user
        // outside this card, or an inactive one, yields an empty point list.
        GVector<GLatLng> points = new GVector<GLatLng>();
        GUser activeUser = _layer.getActiveUser();
        if (activeUser != null)
        {
            // Ensure that the user is a member of the card and is valid.
            GCardMember member = findMemberForUser(activeUser);
            if (member != null && isMemberInactive(member) == false)
            {
                GLatLng userLocation = getCorrectLocation(activeUser);
                if (userLocation != null && userLocation.hasLocation())
                {
                    // Add the user's location to the vector.
                    points.addElement(userLocation);
                }

                if (includeTicket == true)
                {
                    GTicket ticket = getTicketForMember(member);
                    if (ticket != null && ticket.getState() != 64 && ticket.getDestination() != null)
                    {
                        points.addElement(ticket.getDestination());
                    }
                }
            }
        }

        // Get the follow region from the base layer.
        return _layer.followRegionForLatLngs(points);
    }

    protected void updateFollowingSelfFlag()
    {
        // Modes 4 and 5 count as following self only when the active user is self. Modes 2 and 3
        // count as following self whoever is active, and any other mode leaves the flag false.
        boolean followingSelf = false;

        // Get the active user.
        GUser activeUser = _layer.getActiveUser();
        if (activeUser != null && activeUser.isSelf() == true)
        {
            switch (_layer.getFollowingMode())
            {
                case 4:
                case 5:
                {
                    followingSelf = true;
                    break;
                }
            }
        }

        // Test for following all members and self mode.
        switch (_layer.getFollowingMode())
        {
            case 2:
            case 3:
            {
                followingSelf = true;
                break;
            }
        }

        // Written straight into the layer's field; eventsOccurred reads it to decide whether a
        // self location update should fire activeRegionChanged.
        _layer._isFollowingSelfUser = followingSelf;
    }

    /**
     * Adds card-specific event handling to MapLayerCommon, reaching into the outer class's member
     * list, helpers and _layer field.
     */
    private class CardEventLayer extends MapLayerCommon
    {
        public CardEventLayer(GBriroto briroto, GMapProvider mapProvider, MapLayerCard cardLayer)
        {
            super(briroto, mapProvider);

            _cardLayer = cardLayer;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
        {
            // The base handling runs first; card events are then matched on type1 and on bit flags
            // in type2.
            super.eventsOccurred(briroto, type1, type2, object);

            // Within type 1 the flag tests form an if/else chain, so an event carrying both 0x100
            // and 0x2000 takes only the first branch.
            if (1 == type1)
            {
                // Check for self location updates.
                if ((type2 & 0x100) != 0)
                {
                    // Only the self user's location is refreshed here. The region is reported
                    // changed only while the flag set by updateFollowingSelfFlag is true.
                    GUser self = _briroto.getUserManager().getSelf();
                    updateUserLocation(self);
                    if (_isFollowingSelfUser == true && _layerListener != null)
                    {
                        _layerListener.activeRegionChanged();
                    }
                }
                // Check for user updates.
                else if ((type2 & 0x2000) != 0)
                {
                    // Any user in the manager who maps to a member of this card leads to a single
                    // activeRegionChanged. The scan does not stop at the first match, so it costs
                    // users times members lookups.
                    GArray<GUser> list = _briroto.getUserManager().getUsers();
                    boolean foundMember = false;
                    for (int i=0, c=list.length(); i < c; i++)
                    {
                        GUser user = list.at(i);
                        GCardMember member = _cardLayer.findMemberForUser(user);
                        if (member != null)
                        {
                            if (_cardLayer._members.contains(member) == true)
                            {
                                foundMember = true;
                            }
                        }
                    }
                    if (foundMember == true && _layerListener != null)
                    {
                        _layerListener.activeRegionChanged();
                    }
                }
            }
            else if (22 == type1)
            {
                // add user subscription.
                if ((type2 & 0x20) != 0)
                {
                    // A newly added member is appended and subscribed, and its state icons are
                    // pushed; its user and ticket are not drawn here, and tickets are added by the
                    // type 24 branch below.
                    GCardMember member = (GCardMember)object;
                    _cardLayer._members.addElement(member);

                    GUser user = _cardLayer.findUserForMember(member);
                    if (user != null)
                    {
                        _layer.subscribeToUserEvents(user);
                    }

                    _layer.subscribeToCardMemberEvents(member);

                    // Initial member status.
                    _cardLayer.setMemberStateDrawable(member, 1, _cardLayer.getMemberStateDrawable(member, 1));
                    _cardLayer.setMemberStateDrawable(member, 2, _cardLayer.getMemberStateDrawable(member, 2));
                    _cardLayer.setMemberStateDrawable(member, 4, _cardLayer.getMemberStateDrawable(member, 4));
                    _cardLayer.setMemberStateDrawable(member, 5, _cardLayer.getMemberStateDrawable(member, 5));

                }
                // remove user subscription.
                else if ((type2 & 0x40) != 0)
                {
                    GCardMember member = (GCardMember)object;
                    // The member leaves the list before its user is resolved; findUserForMember
                    // does not consult the list, so the lookup still works.
                    _cardLayer._members.removeElement(member);

                    GUser user = _cardLayer.findUserForMember(member);
                    if (user != null)
                    {
                        _layer.unsubscribeFromUserEvents(user);
                        _layer.removeUserFromMap(user);
                    }

                    _layer.unsubscribeFromCardMemberEvents(member);
                }
            }
            else if (24 == type1)
            {
                // Bit 1 acts only for the self member, while bit 4 acts for any member. Both bits
                // are tested independently, so one event can run both blocks.
                if ((type2 & 1) != 0)
                {
                    // Add the self member's ticket to the map.
                    GCardMember member = (GCardMember) object;
                    if (member != null && member.isSelf())
                    {
                        GTicket ticket = _cardLayer.getTicketForMember(member);
                        if (ticket != null)
                        {
                            _layer.addTicketToMap(ticket);
                            _layer.subscribeToTicketEvents(ticket);
                        }
                    }
                }

                if ((type2 & 4) != 0)
                {
                    GCardMember member = (GCardMember) object;
                    if (member != null)
                    {
                        // Get new ticket and add to map
                        GTicket ticket = _cardLayer.getTicketForMember(member);
                        if (ticket != null)
                        {
                            _layer.addTicketToMap(ticket);
                            _layer.subscribeToTicketEvents(ticket);

                            // The refresh reapplies the expiry filter to all members, so a new
                            // ticket that has already expired is taken off again.
                            _cardLayer.refreshMemberTickets();
                        }
                    }
                }
            }
        }

        //  Members
        private MapLayerCard _cardLayer;
    }

    /**
     * Hands the layer's ticket queries to getCorrectTicket on the given card layer.
     */
    protected class CardLayerTicketLookup implements GTicketLookup
    {
        public CardLayerTicketLookup(MapLayerCard cardLayer)
        {
            // Set the reference to the card layer.
            _cardLayer = cardLayer;
        }

        @Override
        public GTicket getCorrectTicketForUser(GUser user)
        {
            return _cardLayer.getCorrectTicket(user);
        }

        //  Members
        private MapLayerCard _cardLayer;
    }

    /**
     * Hands the layer's location queries to getCorrectLocation on the given card layer.
     */
    protected class CardLayerLocationLookup implements GLocationLookup
    {
        public CardLayerLocationLookup(MapLayerCard cardLayer)
        {
            // Set the reference to the card layer.
            _cardLayer = cardLayer;
        }

        @Override
        public GLocation getCorrectLocationForUser(GUser user)
        {
            return _cardLayer.getCorrectLocation(user);
        }

        //  Members
        private MapLayerCard _cardLayer;
    }

    //  Members
    private GBriroto _briroto;
    private GMapProvider _mapProvider;
    /**
     * Created by start(), null until then, and replaced on each start after a stop.
     */
    private CardEventLayer _layer;

    private GMapLayerCardListener _listener;
    /**
     * Set once by setCard and cleared by stop(); while it is non-null, further setCard calls are
     * ignored.
     */
    private GCard _card;

    /**
     * Shared with CardEventLayer, which appends and removes members as card events arrive.
     */
    private GVector<GCardMember> _members;
    /**
     * Starts at 0, so until filterExpiredTickets is called, anything that expired before the
     * current Briroto time is filtered out.
     */
    private long _filterTime;

    /**
     * Guards start() and stop(), so each runs its body only once per start/stop cycle.
     */
    private boolean _started = false;
    private boolean _locationStarted = false;

    private GAvatarProvider _avatarProvider;
}
