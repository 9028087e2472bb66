package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupPrivate;

public class MapLayerApp implements GMapLayerApp
{
    private GBriroto                        briroto;
    private GMapLayerAppListener            listener;
    protected boolean                       alwaysShowSelf;
    private boolean                         started = false;
    private GVector<GUser>                  lockedUsers;
    private GVector<GTicket>                lockedTickets;
    protected boolean                       selfLocked;
    private GTicket                         selfTicket;
    private AppMapLayer                     layer;
    private GGroup                          group;
    private GMapProvider                    mapProvider;

    protected boolean                       selfShown;
    protected boolean                       selfSuppressed;
    protected GGroup                        defaultGroup;

    protected class AppLayerTicketLookup implements GTicketLookup
    {

        public AppLayerTicketLookup(GHashtable<GUser,GTicket> tickets, MapLayerApp outer)
        {
            m_this = outer;
            this.tickets = tickets;
        }

        //  GTicketLookup interface implementation

        public GTicket getCorrectTicketForUser(GUser user)
        {
            // check for self
            if (user.isSelf())
            {
                // get a proper self ticket
                return m_this.getSelfCorrectTicket(false);
            }

            // get appropriate ticket
            return tickets.get(user);
        }

        GHashtable<GUser, GTicket>  tickets;
        private MapLayerApp       m_this;
    }

    private class AppMapLayer extends MapLayerCommon
    {
        public AppMapLayer(GBriroto briroto, GMapProvider mapProvider, MapLayerApp outer)
        {
            super(briroto, mapProvider);
            
            m_this = outer;
            ticketsByUser = new GHashtable<GUser,GTicket>();
            membersSeen = new GVector<GUser>();
            // Active-state styling starts off, so by default all users get active visuals.
            _userActiveStateAdjustsStyle = false;
        }

        public GHashtable<GUser, GTicket> getTicketsByUser()
        {
            return ticketsByUser;
        }
        
        

        public void eventsOccurred(GBriroto briroto, int type, int events, Object target)
        {
            // let the base handle any events it wants to deal with
            super.eventsOccurred(briroto, type, events, target);

            // take care of any events specific to the application
            if (1 == type)
            {
                // user events
                // check for user state change
                if ((events & 0x2000) != 0)
                {
                    // propagate event up
                    if (null != _layerListener)
                    {
                        _layerListener.activeRegionChanged();
                    }
                }
                else if ((events & 0x100) != 0)
                {
                    // update item/state based on this users location
                    if ((null != m_this && (m_this.selfShown || m_this.selfSuppressed)))
                    {
                        updateUserLocation(briroto.getUserManager().getSelf());
                    }
                    // update camera positioning?
                    if (null != m_this && m_this.selfLocked)
                    {
                        if (null != _layerListener)
                        {
                            _layerListener.activeRegionChanged();
                        }
                    }
                }
                else if ((events & 0x40000) != 0 && (null != m_this && m_this.selfShown))
                {
                    // Check to see that it has changed and make change accordingly.
                    // check the self ticket if we are showing self location
                    GUser self = briroto.getUserManager().getSelf();
                    GTicket newTicket = m_this.getSelfCorrectTicket(true);
                    
                    // This is a reference comparison. A ticket that is swapped out is removed from
                    // the map before its replacement is added, so the per-user table holds at most
                    // one self ticket.
                    if (m_this.selfTicket != newTicket)
                    {
                        // ticket state has changed; good chance that the invite codes may have changed for us
                        if (null != m_this.selfTicket)
                        {
                            // removed previous correct ticket
                            m_this.removeTicketForUser(self, m_this.selfTicket);
                        }
                        if (null != newTicket)
                        {
                            // make a new ticket for this user
                            m_this.addTicketForUser(self, newTicket);
                        }
                        m_this.selfTicket = newTicket;
                    }
                }
            }
            else if (3 == type)
            {
                // ticket events
                if ((events & 8) != 0)
                {
                    // The map entry, the subscription and the members' entries in the per-user
                    // table are dropped here. selfTicket is not touched.
                    GTicket ticket = (GTicket) target;
                    removeTicketFromMap(ticket);
                    unsubscribeFromTicketEvents(ticket);
                    if (null != m_this.group)
                    {
                        GArray<GGroupMember> members = m_this.group.getMembers(false);
                        for (int i = 0; i < members.length(); i++)
                        {
                            GUser user = members.at(i).getUser();
                            if (null != user && ticketsByUser.get(user) == ticket)
                            {
                                ticketsByUser.remove(user);
                            }
                        }
                    }
                }
            }
            else if (10 == type)
            {
                // group member events
                if ((events & 0x10) != 0)
                {
                    // check for membership in proper group
                    GGroupMember member = (GGroupMember) target;
                    if (null != m_this.group)
                    {
                        GUser user = member.getUser();
                        if (null != user)
                        {
                            // add the member marker to the map
                            if (user.isSelf() && m_this.alwaysShowSelf)
                            {
                                // remove existing self version
                                m_this.removeSelfFromMap();
                            }
                            // The user is recorded here, so a later ticket-added event knows this
                            // member's marker is already on the map.
                            membersSeen.addElement(user);
                            m_this.addMemberToMap(member);
                            m_this.updateMemberState(member);
                            // propagate event up
                            if (null != _layerListener)
                            {
                                _layerListener.activeRegionChanged();
                            }
                        }
                    }
                }
                if ((events & 0x20) != 0)
                {
                    // check for removal from proper group
                    GGroupMember member = (GGroupMember) target;
                    if (null != m_this.group)
                    {
                        GUser user = member.getUser();
                        if (null != user)
                        {
                            // remove the member marker from the map
                            m_this.removeMemberFromMap(member);
                            membersSeen.removeElement(user);
                            // remove this users locked items
                            if (_locked)
                            {
                                dropLockedItem(user);
                            }
                            // Once self leaves the group, the standalone self marker is restored
                            // when alwaysShowSelf is set. selfSuppressed is cleared first, because
                            // addSelfToMap does nothing while it is set.
                            if (user.isSelf() && m_this.alwaysShowSelf)
                            {
                                // restore self
                                m_this.selfSuppressed = false;
                                m_this.addSelfToMap();
                            }
                            // propagate event up
                            if (null != _layerListener)
                            {
                                _layerListener.activeRegionChanged();
                            }
                        }
                    }
                }
                if ((events & 0x400) != 0)
                {
                    // ticket removed from a member
                    GGroupMember member = (GGroupMember) target;
                    GUser user = member.getUser();
                    if (null != user)
                    {
                        // update the member currently being tracked
                        m_this.removeMemberTicket(member);
                        // remove this tickets locked items
                        if (_locked)
                        {
                            // This reads the member's ticket as it is after removeMemberTicket.
                            // Nothing here clears it on the member.
                            dropLockedItem(member.getTicket());
                        }
                        if (null != _layerListener)
                        {
                            _layerListener.activeRegionChanged();
                        }
                    }
                }
                if ((events & 0x200) != 0)
                {
                    // member for this group
                    GGroupMember member = (GGroupMember) target;
                    GUser user = member.getUser();
                    if (null != user)
                    {
                        // already added to map?
                        if (membersSeen.contains(user) && !ticketsByUser.containsKey(user))
                        {
                            // add this members ticket to the map
                            m_this.updateMemberState(member);
                        }
                        // propagate event up
                        if (null != _layerListener)
                        {
                            _layerListener.activeRegionChanged();
                        }
                    }
                }
            }
        }
        private MapLayerApp       m_this ;
        private GVector<GUser>  membersSeen ;
        private GHashtable<GUser, GTicket> ticketsByUser;
    }


    private void updateMemberState(GGroupMember member)
    {
        // get the current ticket for the member contained within a group
        GTicket ticket = member.getTicket();
        GUser user = member.getUser();

        // may need to replace with a different ticket for self
        if (null != user)
        {
            // check for self
            if (null != group)
            {
                if (null != group && group == defaultGroup)
                {
                    if (user.isSelf())
                    {
                        // get the best self ticket for this apps group
                        ticket = getSelfCorrectTicket(false);
                        // record whether the exact ticket for displaying for self has changed
                        selfTicket = ticket;
                    }
                }
            }

            // put the ticket in the hashtable
            addTicketForUser(user, ticket);

            // With active-state styling on, only the active user gets active visuals. With it off,
            // every user gets them.
            if (layer._userActiveStateAdjustsStyle)
            {
                // check state of adjustment
                if (user == layer.getActiveUser())
                {
                    // set active state visuals for this user
                    layer.setUserStateActive(user);
                }
                else
                {
                    // set non active state visuals for this user
                    layer.setUserStateNonActive(user);
                }
            }
            else
            {
                // set active state visuals for all users
                layer.setUserStateActive(user);
            }
        }
    }


    private void addMemberToMap(GGroupMember member)
    {
        // get user reference
        GUser user = member.getUser();
        // check user pointer and add if not there
        if (null != user)
        {
            // check for self
            if (user.isSelf())
            {
                // self being shown
                selfShown = true;
            }

            // add this user to the map
            layer.addUserToMap(user);

            // subscribe for user events
            layer.subscribeToUserEvents(user);

            // make sure that the travelMode style element is set to visible
            GPrimitive style = CoreFactory.createPrimitive(2);

            // setup that property
            style.put(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), true);

            // make a new user style and set it on the user
            setUserStyle(user, style);

            // if preferring a single active user for display style, then
            // make all users non active style
            if (layer._userActiveStateAdjustsStyle)
            {
                // New markers start non-active when active-state styling is on. updateMemberState
                // may then promote the active user.
                layer.setUserStateNonActive(user);
            }

            // if active region needs updating, then say so...
            if (null != layer.getLayerListener())
            {
                layer.getLayerListener().activeRegionChanged();
            }
        }
    }


    private boolean lockUser(GUser user)
    {
        // check user to see if already in there
        if (null != user && !lockedUsers.contains(user))
        {
            // keep track for re-locking
            lockedUsers.addElement(user);

            // selfLocked is what lets getFollowRegion run without a group, and what makes self
            // location updates fire activeRegionChanged.
            if (user.isSelf())
            {
                // about to lock on self
                selfLocked = true;
            }

            // return true to indicate when we re-lock that this will have to happen
            return true;
        }

        // False means nothing changed: a null user or one already locked. Callers use this to skip
        // relocking.
        return false;
    }


    private void dropLockedUser(GUser user)
    {
        // check user reference
        if (null != user)
        {
            // lock removed?
            boolean removed = lockedUsers.removeElement(user);

            // check for self requiring removal
            if (removed && user.isSelf())
            {
                // self no longer locked
                selfLocked = false;
            }

            // check to see if this user belonged to a current group
            if (removed && null != group)
            {
                // check member personal locks
                GUserTicket userTicket = group.findMemberByUserId(user.getId());

                // make sure the user ticket is fully populated
                if (null != userTicket && null != userTicket.getTicket())
                {
                    // found ticket for this user in the member; now remove from lock ticket vector
                    lockedTickets.removeElement(userTicket.getTicket());
                }
            }
        }
    }


    /**
     * The vectors are always kept. Without a group, nothing is locked on the map, yet the entries
     * stay for a later relock.
     */
    private void relockItems()
    {
        // re-lock the locked items
        GVector<GLockableItem> itemsToLock = new GVector<GLockableItem>();

        // only deal with items if there is an enclosing group
        if (null != group)
        {
            // check for locks against the array first
            for(int i = 0; i < lockedUsers.length(); i++)
            {
                // get the user
                GUser user = lockedUsers.at(i);

                // create a lockable item to represent the user
                itemsToLock.addElement( (GLockableItem) new LockableItemUser(user));
            }

            // output ticket locks
            for(int i = 0; i < lockedTickets.length(); i++)
            {
                // lockable ticket from this previous lock
                GTicket ticket = lockedTickets.at(i);

                // create a lockable item to represent the ticket
                itemsToLock.addElement( (GLockableItem) new LockableItemTicket(ticket));
            }
        }

        // lock those that had previously be locked
        if (itemsToLock.length() > 0)
        {
            // send that collection off to the base layer to lock items
            layer.lockOnItems(itemsToLock, false);
        }
    }


    private void addTicketForUser(GUser user, GTicket ticket)
    {
        // add the ticket if user valid reference and ticket
        if (null != ticket)
        {
            // first check to see if there is a style assigned to the user
            UserElementHolder holder = (UserElementHolder) layer.getUserElements().get(user);
            // A per-user ticket style is used when the user already has element data. Otherwise
            // the null style lets the layer fall back to its defaults.
            GPrimitive style = ((null != holder)?holder._ticketStyle:null);

            // add it to our hashtable lookup by user
            layer.getTicketsByUser().put(user, ticket);

            // add this new ticket to the map
            layer.addTicketToMap(ticket, style);

            // and if there is a ticket there, then subscribe for ticket events so we can remove when ticket goes away
            layer.subscribeToTicketEvents(ticket);
        }
    }


    /**
     * This does nothing while self is suppressed, and selfShown then stays as it was.
     */
    private void addSelfToMap()
    {
        // show if not suppressed for other reasons
        if (!selfSuppressed)
        {
            // grab the self reference
            GUser self = briroto.getUserManager().getSelf();
            // show user
            layer.addUserToMap(self);
            // self is now shown
            selfShown = true;
        }
    }


    /**
     * Only selfShown guards this, so calling it twice is harmless.
     */
    private void removeSelfFromMap()
    {
        // check to see if self is shown
        if (selfShown)
        {
            // grab the self reference
            GUser self = briroto.getUserManager().getSelf();
            // hide user
            layer.removeUserFromMap(self);
            // self is no longer shown
            selfShown = false;
        }
    }


    private void removeMemberTicket(GGroupMember member)
    {
        // get the current ticket for the member contained within a group
        GTicket ticket = member.getTicket();
        GUser user = member.getUser();

        // may need to replace with a different ticket for self
        if (null != user)
        {
            // check for self
            if (null != group)
            {
                if (null != group && group == defaultGroup)
                {
                    if (user.isSelf())
                    {
                        // use the self ticket currently shown
                        ticket = selfTicket;
                        // no self ticket shown anymore
                        selfTicket = null;
                    }
                }
            }
        }

        // remove the members ticket from the map
        removeTicketForUser(user, ticket);
    }


    private void removeTicketForUser(GUser user, GTicket ticket)
    {
        // check to see if requested ticket is null
        if (null != ticket)
        {
            // remove the ticket from the map
            layer.removeTicketFromMap(ticket);

            // stop listening to ticket updates
            layer.unsubscribeFromTicketEvents(ticket);

            // remove the ticket for this user
            layer.getTicketsByUser().remove(user);
        }

    }


    private void removeMemberFromMap(GGroupMember member)
    {
        // get to the user reference for this member
        GUser user = member.getUser();

        // check for valid member information
        if (null != user)
        {
            // check user pointer and remove
            if (user.isSelf())
            {
                // self not being shown
                selfShown = false;
            }

            // remove user
            layer.removeUserFromMap(user);
            // stop user event subscription
            layer.unsubscribeFromUserEvents(user);

            // remove the member's ticket from the map
            removeMemberTicket(member);

            // if user that is in the bubble, then make sure there is no current active user
            if (user == layer.getActiveUser())
            {
                // no active user now
                layer.setActiveUser(null);
            }

            if (null != layer.getLayerListener())
            {
                // active region probably needs updating
                layer.getLayerListener().activeRegionChanged();
            }
        }
    }


    public MapLayerApp()
    {
    }


    //  GMapLayerApp Implementation

    public void start(GBriroto briroto, GMapProvider provider)
    {
        // if not already started then ready to start up
        if (!started)
        {
            // store briroto for self-auditing and other base-class purposes
            if (null != briroto && null != provider)
            {
                // store reference to briroto
                this.briroto = briroto;

                // remember the map provider
                mapProvider = provider;

                // setup the layer object
                layer = new AppMapLayer(briroto, provider, this);

                // start up the layer
                layer.start();
                // Following mode is fixed here, and setFollowingMode on this object is ignored, so
                // it stays as set.
                layer.setFollowingMode(3);

                // override the base ticket-lookup object from the base class
                layer.setTicketLookup(new AppLayerTicketLookup(layer.getTicketsByUser(), this));

                // Lock and self state are reset on every start. A restart forgets earlier locks.
                lockedUsers = new GVector<GUser>();
                lockedTickets = new GVector<GTicket>();
                alwaysShowSelf = false;
                selfLocked = false;
                selfShown = false;
                selfSuppressed = false;

                // find out what the default group is
                GArray<GGroup> groups = briroto.getGroupManager().getGroups();

                if (groups.length() > 0 )
                {
                    // The first group from the group manager is treated as the default group. With
                    // no groups it stays null, or keeps the value from before.
                    defaultGroup = groups.at(0);
                }

                started = true;

                // The group kept from before is cleared first, so setGroup applies it in full and
                // its members are replayed.
                if (null != group)
                {
                    // apply the group that was already set
                    GGroup pending = group;
                    group = null;
                    setGroup(pending);
                }
            }
        }
    }


    public void stop()
    {
        // check to see if started
        if (started)
        {
            // shut down maps, keeping the group for a later start
            GGroup current = group;
            setGroup(null);
            group = current;

            // shut down layer
            layer.stop();

            // forget the default group
            defaultGroup = null;
            started = false;
        }
    }


    public void setConfiguration(GPrimitive config)
    {
        layer.setConfiguration(config);
    }


    public void setDefaultStyle(GPrimitive style)
    {
        layer.setDefaultStyle(style);
    }


    public void setLayerListener(GMapLayerListener listener)
    {
        layer.setLayerListener(listener);
    }


    public void setMapLayerAppListener(GMapLayerAppListener listener)
    {
        this.listener = listener;
    }


    public void setUserStyle(GUser user, GPrimitive style)
    {
        // set a custom style on the user
        layer.setUserStyle(user, style);
    }



    /**
     * This call is ignored on purpose, so the mode set in start stays in force.
     */
    public void setFollowingMode(int mode)
    {
        // ignore for this App functionality
    }


    public int getFollowingMode()
    {
        // return follow mode of the layer
        return layer.getFollowingMode();
    }


    public void mapRegionWasChanged(boolean cameraAdjusted)
    {
        // propagate map region changes to the layer
        layer.mapRegionWasChanged(cameraAdjusted);
    }


    public void userMapMovement()
    {
        // before passing up to the base class, check to see if currently locked
        if (layer.isLocked())
        {
            // first remove any locked items now
            removeAllLockedItems();
            if (null != listener)
            {
                listener.appLayerLockWasBroken(Helpers.wrapThis(this));
            }
        }

        // move base class stuff on up
        layer.userMapMovement();
    }


    public GMapRegion getFollowRegion()
    {
        // is a group set or self registered as locked?
        if (null != group || selfLocked)
        {
            // get layer's region info
            GMapRegion region = null;
            // A region is produced only while the layer is locked. Otherwise this returns null
            // even with a group set.
            if (layer.isLocked())
            {
                // get a region that describes the smallest region to contain the current items being selected from
                region = layer.getLockableItemsRegion();
            }

            // check not null
            if (null != region)
            {
                // cap the region size with the app minimum span
                double span = layer.getMinimumSpan();
                // The region is widened to at least the layer's minimum span, so a single locked
                // user does not zoom in without limit.
                region.capToMinimumSpan(span);

                // return the region to the camera
                return region;
            }
        }

        return null;
    }


    public boolean getUserVisualAdjustmentEnabled()
    {
        return layer.getUserActiveStateAdjustStyle();
    }


    public void setUserVisualAdjustmentEnabled(boolean enabled)
    {
        layer.setUserActiveStateAdjustStyle(enabled);
    }


    public void setUserStateDrawable(GUser user, int state, GDrawable stateDrawable)
    {
        // run on to the layer
        layer.setUserStateDrawable(user, state, stateDrawable);
    }

    public void setUserDestinationDrawable(GUser user, int index, GDrawable iconDrawable)
    {
        layer.setUserDestinationDrawable(user, index, iconDrawable);
    }


    public void setUserBubbleDrawable(GUser user, GDrawable drawable)
    {
        layer.setUserBubbleDrawable(user, drawable);
    }


    public void addLockedUsers(GVector<GUser> users)
    {
        // if a valid users collection ref
        if (null != users)
        {
            // remove the locked items temporarily from map
            layer.unlockItems();

            // check for locks against the array first
            for(int i = 0; i < users.length(); i++)
            {
                lockUser(users.at(i));
            }

            // lock on items now
            relockItems();
        }
    }


    public void removeLockedUsers(GVector<GUser> users)
    {
        // if a valid users collection ref
        if (null != users)
        {
            // remove the locked items temporarily from map
            layer.unlockItems();

            // check for unlocking users
            for(int i = 0; i < users.length(); i++)
            {
                dropLockedUser(users.at(i));
            }

            // lock on items now
            relockItems();
        }
    }


    public void addLockedUser(GUser user)
    {
        // remove the locked items temporarily from map
        layer.unlockItems();

        // lock the user
        lockUser(user);

        // lock on items now
        relockItems();
    }


    public void removeLockedUser(GUser user)
    {
        // remove the locked items temporarily from map
        layer.unlockItems();

        // unlock the user
        dropLockedUser(user);

        // lock on items now
        relockItems();
    }


    public void addLockedMembersAndTickets(GVector<GGroupMember> members, GVector<GTicket> destinations)
    {
        // remember if any additions were made and if we need to re-lock
        boolean changed = false;

        // member references passed in?
        if (null != members && members.length() > 0)
        {
            for(int i = 0; i < members.length(); i++)
            {
                // add the user for the member
                if (lockUser(members.at(i).getUser()))
                {
                    // changed
                    changed = true ;
                }
            }
        }

        // selected destinations added as tickets?
        if (null != destinations && destinations.length() > 0)
        {
            for(int i = 0; i < destinations.length(); i++)
            {
                // check for addition to ticket collection
                GTicket ticket = destinations.at(i);
                if (!lockedTickets.contains(ticket))
                {
                    // record ticket in the internal vector
                    lockedTickets.addElement(ticket);

                    // changed
                    changed = true;
                }
            }
        }

        // changed?
        if (changed)
        {
            // remove the locked items temporarily from map
            layer.unlockItems();
            // re-lock on items now
            relockItems();
        }
    }


    public void setGroup(GGroup group)
    {
        // not started: keep the group for start
        if (!started)
        {
            this.group = group;
            return;
        }

        // new group?
        if (null == this.group || group != this.group)
        {
            // remove all user lock references
            removeAllLockedItems();

            // if currently set, then unsubscribe from group member events and remove the current members
            if (null != this.group)
            {
                // The false argument is passed the same way as in the add loop below, so removal
                // walks the same member set that was added.
                GArray<GGroupMember> currentMembers = this.group.getMembers(false);

                // walk through all current members and remove from map
                for(int i = 0; i < currentMembers.length(); i++)
                {
                    // grab member reference and use the layer to process remove member event, which in turn will notify listeners
                    GGroupMember member = currentMembers.at(i);
                    // remove whatever entities are known to this member
                    layer.eventsOccurred(briroto, 10, 32, member);
                }

                // no longer listening for events from this group
                layer.unsubscribeFromGroupEvents(this.group);
                this.group = null;
            }

            // required flag
            selfSuppressed = false;

            // if a group is to be set, then subscribe to it and check for self, and add an entity if their location is not null
            if (null != group)
            {
                // set the group branding assets so that if active user has no custom style, then layer can provide acceptable default
                layer.setGroupBranding(((GGroupPrivate) group).getBranding());

                // subscribe to group member events
                layer.subscribeToGroupEvents(group);

                // record the new group
                this.group = group;

                // walk through and add all members
                GArray<GGroupMember> members = group.getMembers(false);

                // walk through all current members and add to map
                for(int i = 0; i < members.length(); i++)
                {
                    // grab member reference and use the layer to process add member event, which in turn will notify listeners
                    GGroupMember member = members.at(i);
                    // add whatever entities are known to this member
                    layer.eventsOccurred(briroto, 10, 16, member);
                }
            }
        }
        else if (null != group)
        {
            // send branding details only
            layer.setGroupBranding(((GGroupPrivate) group).getBranding());
        }
    }


    public void locationWasLongPressed(GLatLng latLng)
    {
        // bubble up...
        if (null != listener)
        {
            listener.locationWasLongPressed(latLng);
        }
    }


    public void locationWasTapped(GLatLng latLng)
    {
        // bubble up...
        if (null != listener)
        {
            listener.locationWasTapped(latLng);
        }
    }


    public void annotationWasSelected(GMapAnnotation annotation)
    {
        // check it out
        GUser user = layer.getUserForAnnotation(annotation);
        if (null != user)
        {
            // what type of annotation?
            if (2 == annotation.getAnnotationType())
            {
                // single entity selected
                if (null != listener)
                {
                    listener.userWasSelected(Helpers.wrapThis(this), user);
                }
            }
            else if (3 == annotation.getAnnotationType())
            {
                // destination annotation associated with this
                if (null != listener)
                {
                    listener.userDestinationWasSelected(Helpers.wrapThis(this), user);
                }
            }
        }
    }


    public void setActiveUser(GUser user)
    {
        // pass on to layer
        layer.setActiveUser(user);
    }


    public void setAlwaysShowSelf(boolean always)
    {
        // changed?
        if (always != alwaysShowSelf)
        {
            // adjust the this members attribute flag
            alwaysShowSelf = always;

            // only when self is not suppressed
            if (!selfSuppressed)
            {
                if (alwaysShowSelf)
                {
                    // go
                    addSelfToMap();
                }
                else if (!layer.membersSeen.contains(briroto.getUserManager().getSelf()))
                {
                    // remove
                    removeSelfFromMap();
                }
            }
        }
    }


    public boolean isSelfAlwaysShown()
    {
        // send back flag reference
        return alwaysShowSelf;
    }


    public GVector<GUser> getVisibleUsers()
    {
        // internal vector
        GVector<GUser> users = new GVector<GUser>();

        // self seen?
        boolean self = false;

        // get the current viewable region
        GMapRegion region = mapProvider.getVisibleMapRegion();

        // walk members and check
        if (null != group)
        {
            // walk the members and add those visible
            GArray<GGroupMember> members = group.getMembers();
            int size = members.length();

            // walk all members of this group and find members within the bounding box
            for (int i=0; i<size; ++i) 
            {
                GUser  user = members.at(i).getUser();
                if (null != user)
                {
                    // check the users location to influence the passed in region
                    GLocation location = user.getLocation();
                    // check for being a valid location within the map region
                    if (null != location)
                    {
                        // check the location against the current visible map
                        if (region.containsLatLng(location))
                        {
                            // take the user from the inspected member and add to the vector
                            users.addElement(user);
                            if (user.isSelf())
                            {
                                self = true;
                            }
                        }
                    }
                }
            }
        }

        // not in there?
        if (!self && selfShown)
        {
            // add this guy separately
            GUser user = briroto.getUserManager().getSelf();
            GLocation  location = user.getLocation();
            if (null != location)
            {
                // check the location
                if (region.containsLatLng(location))
                {
                    // it is in the map region
                    users.addElement(user);
                }
            }
        }

        return users;
    }


    public GVector<GTicket> getVisibleDestinationsAsTickets(boolean entitiesOnly)
    {
        // internal vector
        GVector<GTicket> tickets = new GVector<GTicket>();

        // get the current viewable region
        GMapRegion region = mapProvider.getVisibleMapRegion();

        // walk members and check
        if (null != group)
        {
            // walk the members and add those visible
            GArray<GGroupMember> members = group.getMembers();
            int size = members.length();

            // walk all initial group member users
            for (int i=0; i<size; ++i) 
            {
                GGroupMember  member = members.at(i);
                // if entity filtering required
                if (entitiesOnly)
                {
                    // first check the users location to be within the bounds of location
                    if (null != member.getUser())
                    {
                        // grab the user's last location
                        GLocation location = member.getUser().getLocation();
                        // check for being a valid location within the map region
                        if (null == location || !region.containsLatLng(location))
                        {
                            // skip this user and depend on later iteration on visible users for displaying the destination
                            continue;
                        }
                    }
                }

                // perform destination check, skipping tickets in state 64
                GTicket ticket = member.getTicket();
                // Tickets in state 64 are never counted as visible destinations.
                if (null != ticket && ticket.getState() != 64)
                {
                    // check the destination against the visible region
                    GPlace dest = ticket.getDestination();
                    if (null != dest)
                    {
                        if (region.containsLatLng(dest))
                        {
                            // append destination to tickets vector
                            tickets.addElement(ticket);
                        }
                    }
                }
            }
        }

        return tickets;
    }


    public GArray<GUser> getLockedUsers()
    {
        // This returns the live internal vector, not a copy, so callers see later lock changes.
        return lockedUsers;
    }


    public GArray<GTicket> getLockedDestinationsAsTickets()
    {
        return lockedTickets;
    }

    public void removeLockedDestinationAsTicket(GTicket location)
    {
        // ignored by this layer
    }


    public void removeLockedDestinationsAsTickets(GVector<GTicket> locations)
    {
        // ignored by this layer
    }


    public GTicket getSelfCorrectTicket(boolean removeAllTypes)
    {
        // check for group for default
        if (null == group)
        {
            // null self ticket (no group for display)
            return null;
        }

        // grab the tickets from the history manager
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();

        // walk the tickets, looking for proper invite type
        for (int i=0, size=tickets.length(); i<size; ++i) 
        {
            // get the ticket for this invite
            GTicket ticket = tickets.at(i);

            // an inactive ticket ends the search when requested
            if (!ticket.isActive() && removeAllTypes)
            {
                // no good
                return null;
            }

            // skip tickets with a join card invite code
            if (null != ticket.getProperty(0,Helpers.staticString("card_id")))
            {
                // Tickets carrying a card_id property are never picked as the self ticket,
                // whatever their invites are.
                continue;
            }

            // check each invite
            GArray<GInvite> invites = ticket.getInvites();
            for(int j = 0; j < invites.length(); j++)
            {
                GInvite invite = invites.at(j);
                // non-group invite for the default group
                if (group == defaultGroup && invite.getType() != 7)
                {
                    // acceptable for full display
                    return ticket;
                }
                // check for a group invite mechanism to cull down the picked ticket for self
                if (group != defaultGroup && invite.getType() == 7 && invite.getAddress().equalsIgnoreCase(group.getName()))
                {
                    // valid ticket
                    return ticket;
                }
            }
        }

        return null;
    }


    public void removeAllLockedItems()
    {
        // only if locks exist
        if (lockedUsers.length() > 0 || lockedTickets.length() > 0)
        {
            // remove the locked items temporarily from map
            layer.unlockItems();
            lockedUsers.removeAllElements();
            lockedTickets.removeAllElements();
            selfLocked = false;
        }
    }

}
