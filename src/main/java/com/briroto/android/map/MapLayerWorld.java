package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * The layer class used by the maps classes for various types of recipients.
 */
public class MapLayerWorld implements GMapLayerWorld
{
    //-----------------
    // UserTicketLayer
    //-----------------

    /**
     * Specialized version of the MapLayerCommon class. It is necessary to listen
     * for ticket events in addition to user events, which is the default behavior.
     */
    private class UserTicketLayer extends MapLayerCommon
    {

        /**
         * The layerWorld argument is not stored.
         */
        public UserTicketLayer(GBriroto briroto, GMapProvider mapProvider, MapLayerWorld layerWorld)
        {
            super(briroto, mapProvider);

            // let user active state changes adjust the style
            _userActiveStateAdjustsStyle = true;
        }

        /**
         * Event type 1 carries user and ticket changes: 0x800 user added, 0x1000 user removed,
         * 0x2000 region changed, 0x100 location changed, 0x8000 ticket added, 0x10000 ticket
         * removed. One call can carry several flags, and each is handled in turn.
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int events, Object target)
        {
            // let the parent class have the events first
            super.eventsOccurred(briroto, type, events, target);

            if (1 == type) {
                // check if we're being notified of a new user
                if ((events & 0x800) != 0) {
                    // 0x800 is 2048, the value start() sends to add users who already exist.
                    addUser((GUser)target);
                }
                // check if we're being notified that an existing user was deleted
                if ((events & 0x1000) != 0) {
                    // The user is kept in a local so the locked-item drop below still has it after
                    // removal.
                    GUser user = (GUser)target;

                    removeUser((GUser)target);

                    // if we're locked, check if this user is locked
                    if (_locked) {
                        dropLockedItem(user);
                    }
                }
                // this event changes the active region, so notify the listener
                if ((events & 0x2000) != 0) {
                    if (null != _layerListener) {
                        _layerListener.activeRegionChanged();
                    }
                }
                // check if we're being notified that the location has changed
                if ((events & 0x100) != 0) {
                    // The location update always goes to the self user, not to the event target.
                    updateUserLocation(_briroto.getUserManager().getSelf());
                    // and if we're following self, notify the listener that the active region has changed
                    if (_isFollowingSelfUser) {
                        if ( null != _layerListener ) {
                            _layerListener.activeRegionChanged();
                        }
                    }
                }
                // check if we're being notified of a new ticket
                if ((events & 0x8000) != 0) {
                    // After a ticket is added, self becomes active only if self was already the
                    // active user; otherwise self is set back to non-active.
                    addTicket((GTicket)target);

                    // if we are following self, determine if this new ticket modifies the active state
                    if (null != _activeUser && _activeUser.isSelf()) {
                        setUserStateActive(_activeUser);
                    }
                    else {
                        setUserStateNonActive(_briroto.getUserManager().getSelf());
                    }
                }
                // check if we're being notified of a removed ticket
                if ((events & 0x10000) != 0) {
                    GTicket ticket = (GTicket)target;

                    removeTicket(ticket);

                    // if we're locked, drop the ticket from the locked items
                    if (_locked) {
                        dropLockedItem(ticket);
                    }
                }
            }
        }

        /**
         * Self shows every active ticket from history, while any other user shows only the ticket
         * chosen for them; each new user starts in the non-active state.
         */
        private void addUser(GUser user)
        {
            // let the helper class add the user to the map
            addUserToMap(user);
            // but keep track of when the user emits events
            subscribeToUserEvents(user);

            // if this user is self, add all of its active tickets to the map
            if (user.isSelf()) {
                GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
                int ticketCount = tickets.length();
                for (int i = 0; i < ticketCount; i++) {
                    GTicket ticket = tickets.at(i);
                    if ( (null != ticket) && ticket.isActive() ) {
                        addTicket(ticket);
                    }
                }
            }
            else {
                // otherwise, add the appropriate ticket for this user
                GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    addTicket(ticket);
                }
            }

            // all users start in non-active state when they are created
            setUserStateNonActive(user);

            // notify the layer listener that we've now got a new active region (due to the addition of a user)
            if (null != _layerListener) {
                _layerListener.activeRegionChanged();
            }
        }

        private void addTicket(GTicket ticket)
        {
            if (null != ticket) {
                // have the helper class add the route to the map
                addTicketToMap(ticket);
                // but keep track of when the ticket emits events
                subscribeToTicketEvents(ticket);
            }
        }

        /**
         * For self, every ticket in history is removed, including ones that were never added, so
         * inactive tickets are unsubscribed as well.
         */
        private void removeUser(GUser user)
        {
            // tell the helper class to remove this user (and any routes/annotations) from the map
            removeUserFromMap(user);
            // unsubscribe (no memory leaks)
            unsubscribeFromUserEvents(user);

            // iterate through all possible tickets and remove them
            if (user.isSelf()) {
                GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
                int ticketCount = tickets.length();
                for (int i = 0; i < ticketCount; i++) {
                    removeTicket(tickets.at(i));
                }
            }
            else {
                GTicket ticket = getCorrectTicketForUser(user);
                if (null != ticket) {
                    removeTicket(ticket);
                }
            }

            // if we're trying to delete the active user, then we need to call setActiveUser so that it
            // notifies the active listener and then unsets the active user for the map. need to do this in order
            // to keep the user active listener in sync with the map
            if (user == _activeUser) {
                setActiveUser(null);
            }

            // notify the listener since active region has changed due to route deletion
            if (null != _layerListener) {
                _layerListener.activeRegionChanged();
            }
        }

        private void removeTicket(GTicket ticket)
        {
            if (null != ticket) {
                // remove the route line from the map
                removeTicketFromMap(ticket);
                // unsubscribe from events for the ticket
                unsubscribeFromTicketEvents(ticket);
            }
        }
    }

    //------------
    // MapLayerWorld
    //------------

    @Override
    public void start(GBriroto briroto, final GMapProvider mapProvider)
    {
        // check to make sure we're not already started
        if (!_started && briroto != null && mapProvider != null ) {
            // store references to briroto and map provider
            _briroto = briroto;
            // UserTicketLayer is an inner class, so it uses these fields of this object; they must
            // be set before the helper is created.
            _mapProvider = mapProvider;

            // create the layer helper
            _layer = new UserTicketLayer(_briroto, _mapProvider, MapLayerWorld.this);
            _layer.start();

            // default following mode
            _layer.setFollowingMode(3);

            // done
            _started = true;

            // if we already have existing users, go ahead and add them to the map
            GArray<GUser> users = _briroto.getUserManager().getUsers();
            int userCount = users.length();
            for (int i = 0; i < userCount; i++) {
                GUser user = users.at(i);
                // 2048 is the user-added flag, so users who already exist go through the same path
                // as new ones.
                _layer.eventsOccurred(_briroto, 1, 2048, user);
            }
        }
    }

    @Override
    public void stop()
    {
        if (_started) {
            // if we currently have users on the map, remove them
            GArray<GUser> users = _briroto.getUserManager().getUsers();
            int userCount = users.length();
            for (int i = 0; i < userCount; i++) {
                GUser user = users.at(i);
                // 4096 is the user-removed flag; users are removed this way before the helper
                // stops, while their subscriptions can still be undone.
                _layer.eventsOccurred(_briroto, 1, 4096, user);
            }

            // stop the layer helper
            _layer.stop();

            _started = false;
        }
    }

    /**
     * A lock takes priority over the following mode. Modes 2 and 3 cover all users, and the
     * boolean decides something passed to the helper. Mode 4 needs a known location, while mode 5
     * does not. Any other mode gives null.
     */
    @Override
    public GMapRegion getFollowRegion()
    {
        GMapRegion mapRegion = null;
        if (_layer.isLocked()) {
            mapRegion = _layer.getLockableItemsRegion();
        }
        else {
            int followingMode = _layer.getFollowingMode();

            if (2 == followingMode) {
                GArray<GUser> users = _briroto.getUserManager().getUsers();
                mapRegion = _layer.mapRegionForUsers(users, false);
            }
            else if (3 == followingMode) {
                GArray<GUser> users = _briroto.getUserManager().getUsers();
                mapRegion = _layer.mapRegionForUsers(users, true);
            }
            else if (4 == followingMode) {
                GUser activeUser = _layer.getActiveUser();
                if ( (activeUser != null) && (activeUser.getLocation() != null) ) {
                    mapRegion = _layer.mapRegionForUser(activeUser, false, true);
                }
            }
            else if (5 == followingMode) {
                GUser activeUser = _layer.getActiveUser();
                if (null != activeUser) {
                    mapRegion = _layer.mapRegionForUser(activeUser, true, true);
                }
            }
        }

        if (mapRegion != null) {
            mapRegion.capToMinimumSpan(_layer.getMinimumSpan());
        }

        return mapRegion;
    }

    @Override
    public void setMapLayerWorldListener(GMapLayerWorldListener listener)
    {
        _worldListener = listener;
    }

    @Override
    public void setMapLockableLayerListener(GMapLockableLayerListener listener)
    {
        _lockableListener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener)
    {
        // give the layer helper the layer listener
        _layer.setLayerListener(listener);
    }

    @Override
    public void setConfiguration(GPrimitive config)
    {
        // apply the configuration primitive to the layer helper
        _layer.setConfiguration(config);
    }

    @Override
    public void setDefaultStyle(GPrimitive style)
    {
        // apply the default style primitive to the layer helper
        _layer.setDefaultStyle(style);
    }

    @Override
    public void setUserStyle(GUser user, GPrimitive style)
    {
        // apply the style primitive to the helper
        _layer.setUserStyle(user, style);
    }

    /**
     * Self counts as followed in modes 2 and 3, and in modes 4 and 5 when self is the active user.
     */
    protected void updateFollowingSelfUser()
    {
        boolean isFollowingSelf = false;
        if (null != _layer.getActiveUser() && _layer.getActiveUser().isSelf()) {
            int fm = _layer.getFollowingMode();
            if (4 == fm || 5 == fm) {
                isFollowingSelf = true;
            }
        }

        int followingMode = _layer.getFollowingMode();
        if (2 == followingMode || 3 == followingMode) {
            isFollowingSelf = true;
        }

        _layer._isFollowingSelfUser = isFollowingSelf;
    }

    @Override
    public void setFollowingMode(int followingMode)
    {
        // set following mode in the layer helper
        _layer.setFollowingMode(followingMode);

        // refresh the self-following flag for the new mode
        updateFollowingSelfUser();
    }

    @Override
    public int getFollowingMode()
    {
        return _layer.getFollowingMode();
    }

    @Override
    public void setUserVisualAdjustmentEnabled(boolean enabled)
    {
        _layer.setUserActiveStateAdjustStyle(enabled);
    }

    @Override
    public boolean getUserVisualAdjustmentEnabled()
    {
        return _layer.getUserActiveStateAdjustStyle();
    }

    @Override
    public void setActiveUser(GUser user)
    {
        _layer.setActiveUser(user);
        updateFollowingSelfUser();
    }

    @Override
    public void locationWasTapped(GLatLng latlng)
    {
    }

    @Override
    public void locationWasLongPressed(GLatLng latlng)
    {
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        GUser selected = _layer.getUserForAnnotation(annotation);
        if (null != selected) {
            if (2 == annotation.getAnnotationType()) {
                if (null != _worldListener) {
                    _worldListener.userWasSelected(Helpers.wrapThis(this), selected);
                }
            }
            else if (3 == annotation.getAnnotationType()) {
                if (null != _worldListener) {
                    _worldListener.userDestinationWasSelected(Helpers.wrapThis(this), selected);
                }
            }
        }
    }

    @Override
    public void setUserStateDrawable(GUser user, int state, GDrawable drawable)
    {
        _layer.setUserStateDrawable(user, state, drawable);
    }

    @Override
    public void setUserDestinationDrawable(GUser user, int state, GDrawable drawable)
    {
        _layer.setUserDestinationDrawable(user, state, drawable);
    }

    @Override
    public void setUserBubbleDrawable(GUser user, GDrawable bubble)
    {
        _layer.setUserBubbleDrawable(user, bubble);
    }

    /**
     * Moving the map by hand breaks any lock, and the lockable listener is told before the helper
     * handles the movement.
     */
    @Override
    public void userMapMovement()
    {
        // if locked, unlock
        if (_layer.isLocked()) {
            _layer.unlockItems();
            if (_lockableListener != null) {
                _lockableListener.lockWasBroken(Helpers.wrapThis(this));
            }
        }
        _layer.userMapMovement();
    }

    @Override
    public void mapRegionWasChanged(boolean following)
    {
        _layer.mapRegionWasChanged(following);
    }

    /**
     * Collects every user on the map with their tickets (all active ones for self, the chosen one
     * for anyone else) and locks the view onto those items.
     */
    @Override
    public void lockItems() {
        GVector<GLockableItem> allItems = new GVector<GLockableItem>();
        Enumeration<GUser> enumeration = _layer.getUserElements().keys();
        while (enumeration.hasMoreElements())
        {
            GUser user = (GUser) enumeration.nextElement();
            allItems.addElement(new LockableItemUser(user));

            if (user.isSelf()) {
                GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
                int ticketCount = tickets.length();
                for (int i = 0; i < ticketCount; i++) {
                    GTicket ticket = tickets.at(i);
                    if ( (null != ticket) && ticket.isActive() ) {
                        allItems.addElement(new LockableItemTicket(ticket));
                    }
                }
            }
            else {
                GTicket ticket = _layer.getCorrectTicketForUser(user);
                if (ticket != null) {
                    allItems.addElement(new LockableItemTicket(ticket));
                }
            }
        }

        _layer.lockOnItems(allItems);
    }

    @Override
    public void unlockItems() {
        _layer.unlockItems();
    }

    /** The Briroto SDK object. */
    private GBriroto                _briroto;

    /** The map provider wrapper. */
    private GMapProvider            _mapProvider;

    private UserTicketLayer         _layer;

    /** The listener for this layer's events. */
    private GMapLayerWorldListener    _worldListener;
    private GMapLockableLayerListener _lockableListener;

    /** Whether or not we're started. */
    private boolean                 _started = false;
}
