/*
 * Shows the members of one group on a map through a private MapLayerCommon subclass, which keeps
 * at most one ticket per user in a table shared with the ticket lookup. setGroup subscribes to the
 * group's events and replays an add event for each current member. Dropping a group replays a
 * remove event for each member, so members enter and leave the map through eventsOccurred, which
 * calls syncMember, removeMember and removeMemberTicket. getFollowRegion builds a region from the
 * locked items or from tracked users chosen by the following mode. userMapMovement breaks any lock
 * and tells the lockable listener. A group set before start, or kept across stop, is applied when
 * start runs.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A map layer that shows the members of a group.
 *
 */
public class MapLayerGroup implements GMapLayerGroup {

    /**
     * Common layer logic backing this group layer, tracking one ticket per user.
     */
    private class GroupMapLayer extends MapLayerCommon {

        public GroupMapLayer(GBriroto gBriroto, GMapProvider gMapProvider, MapLayerGroup owner) {
            super(gBriroto, gMapProvider);

            // The outer layer is kept so group events can drive its member methods; style
            // adjustment by active state starts switched on.
            _owner = owner;
            _ticketsByUser = new GHashtable<GUser, GTicket>();

            _userActiveStateAdjustsStyle = true;
        }

        /**
         * Returns the table itself, so the outer class and GroupTicketLookup read and change the
         * same entries.
         */
        public GHashtable<GUser, GTicket> getTicketsByUser() {
            return _ticketsByUser;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int eventType, int eventInfo, Object extra) {
            // The common handling runs first, then this layer reacts to event types 1, 3 and 10
            // and ignores all others.
            super.eventsOccurred(briroto, eventType, eventInfo, extra);
            switch (eventType)
            {
                case 1:
                    // For type 1 only the 0x2000 bit is looked at, and its sole effect is an
                    // active-region notice to the listener.
                    if (0 != (eventInfo & 0x2000)) {
                        if (_layerListener != null) {
                            _layerListener.activeRegionChanged();
                        }
                    }
                    break;

                // A deleted ticket leaves the map and its entry in _ticketsByUser is cleared.
                case 3:
                    // If ticket has been deleted
                    if (0 != (eventInfo & 8)) {
                        GTicket ticket = (GTicket) extra;
                        removeTicketFromMap(ticket);
                        // Members are scanned instead of the table. A user loses their entry only
                        // while still in the group, and only if their entry is this exact ticket
                        // object.
                        if (_owner._group != null) {
                            GArray<GGroupMember> members = _owner._group.getMembers(false);
                            for (int i = 0, length = members.length(); i < length; ++i) {
                                GUser user = members.at(i).getUser();
                                if (user != null && _ticketsByUser.get(user) == ticket) {
                                    _ticketsByUser.remove(user);
                                }
                            }
                        }

                        // Stop listening to ticket
                        unsubscribeFromTicketEvents(ticket);
                    }
                    break;

                case 10:
                    // Listen for added members
                    if (0 != (eventInfo & 0x10)) {
                        // Each bit of eventInfo is tested on its own, so one event can add,
                        // remove, drop a ticket and sync, in that order; every branch treats extra
                        // as a group member.
                        GGroupMember member = (GGroupMember)extra;
                        _owner.syncMember(member);
                    }

                    // Listen for removed members
                    if (0 != (eventInfo & 0x20)) {
                        GGroupMember member = (GGroupMember)extra;
                        // removeMember also removes the member's ticket, so a removal needs no
                        // separate ticket event.
                        _owner.removeMember(member);
                        if (_locked) {
                            // While locked, the removed user is also dropped from the locked
                            // items.
                            dropLockedItem(member.getUser());
                        }
                    }

                    // Listen for removed member tickets
                    if (0 != (eventInfo & 0x400)) {
                        GGroupMember member = (GGroupMember)extra;
                        // Only the ticket goes here; the user stays on the map.
                        _owner.removeMemberTicket(member);
                        if (_locked) {
                            dropLockedItem(member.getTicket());
                        }
                        if (_layerListener != null) {
                            _layerListener.activeRegionChanged();
                        }
                    }

                    // Listen for member changes
                    if (0 != (eventInfo & 0x200)) {
                        GGroupMember member = (GGroupMember)extra;
                        // syncMember only adds what is missing and never removes a ticket, so
                        // tickets leave the map only through the 0x400 bit, the 0x20 bit or event
                        // type 3.
                        _owner.syncMember(member);
                        if (_layerListener != null) {
                            _layerListener.activeRegionChanged();
                        }
                    }
                    break;
            }
        }
        private MapLayerGroup _owner;
        private GHashtable<GUser, GTicket> _ticketsByUser;
    }

    /**
     * Other fields are set in start, so every method except start, setGroup and the group and
     * lock listener setters needs start to have run.
     */
    public MapLayerGroup() {
        _started = false;
    }

    @Override
    public void setConfiguration(GPrimitive configuration) {
        _layer.setConfiguration(configuration);
    }

    @Override
    public void start(GBriroto briroto, GMapProvider provider) {
        if (_started == false && briroto != null && provider != null) {
            _briroto = briroto;
            _provider = provider;

            _layer = new GroupMapLayer(_briroto, _provider, this);
            _layer.start();
            // Mode 3 is the default, in which getFollowRegion counts only users whose icon is
            // visible.
            _layer.setFollowingMode(3);

            // Assign ticket lookup routine
            _layer.setTicketLookup(new GroupTicketLookup(_layer.getTicketsByUser()));

            // _started must be true before the stored group is replayed, because setGroup only
            // stores a group while not started.
            _started = true;

            // If last group set...
            if (_group != null) {
                GGroup group = _group;
                // Clearing _group first makes setGroup treat the stored group as new, so it
                // subscribes and adds every member.
                _group = null;
                setGroup(group);
            }
        }
    }

    @Override
    public void stop() {
        if (_started == true) {
            GGroup group = _group;
            // setGroup(null) replays removal for every member, unsubscribes and clears _group. The
            // group is then restored so the next start brings it back, and all of this runs before
            // the common layer stops.
            setGroup(null);
            _group = group;
            _layer.stop();
            _started = false;
        }
    }

    @Override
    public int getFollowingMode() {
        int mode = _layer.getFollowingMode();
        return mode;
    }

    @Override
    public void setFollowingMode(int mode) {
        _layer.setFollowingMode(mode);
    }

    @Override
    public void setActiveUser(GUser user) {
        _layer.setActiveUser(user);
    }

    @Override
    public boolean getUserVisualAdjustmentEnabled() {
        return _layer.getUserActiveStateAdjustStyle();
    }

    @Override
    public void setUserVisualAdjustmentEnabled(boolean enabled) {
        _layer.setUserActiveStateAdjustStyle(enabled);
    }

    @Override
    public void setDefaultStyle(GPrimitive style) {
        _layer.setDefaultStyle(style);
    }

    @Override
    public void setUserStyle(GUser user, GPrimitive style) {
        _layer.setUserStyle(user, style);
    }

    @Override
    public void setUserStateDrawable(GUser user, int userState, GDrawable drawable) {
        _layer.setUserStateDrawable(user, userState, drawable);
    }

    @Override
    public void setUserDestinationDrawable(GUser user, int userDestinationIndex, GDrawable drawable) {
        _layer.setUserDestinationDrawable(user, userDestinationIndex, drawable);
    }

    @Override
    public void setUserBubbleDrawable(GUser user, GDrawable drawable) {
        _layer.setUserBubbleDrawable(user, drawable);
    }

    @Override
    public GMapRegion getFollowRegion() {
        // Default region is null
        GMapRegion region = null;

        // With no group the result is null, whatever the mode or lock state.
        if (_group == null) {
            return region;
        }

        // If map is locked onto something, then return that region...
        if (_layer.isLocked()) {
            // A lock takes priority over the following mode.
            region = _layer.getLockableItemsRegion();
        } else {
            GArray<GGroupMember> members = _group.getMembers(false);

            // ...else if users following mode...
            int followingMode = _layer.getFollowingMode();
            // Mode 2 counts every member whose user has a tracked ticket, mode 3 only those with a
            // visible icon, and modes 4 and 5 only the active user; other modes leave null. For
            // example, with member A tracked and member B not, mode 2 passes [A] to
            // mapRegionForUsers.
            if (followingMode == 2) {
                GVector<GUser> users = new GVector<GUser>();
                int count = members.length();
                for (int i = 0; i < count; i++) {
                    // Get user
                    GUser user = members.at(i).getUser();
                    if (user != null) {
                        // If user tracked on map...
                        if (_layer.getTicketsByUser().containsKey(user)) {
                            // ...have a user region!
                            users.addElement(user);
                        }
                    }
                }
                region = _layer.mapRegionForUsers(users, false);
            }

            // ...else if visible users following mode...
            else if (followingMode == 3) {
                GVector<GUser> users = new GVector<GUser>();
                int count = members.length();
                for (int i = 0; i < count; i++) {
                    // Get user
                    GUser user = members.at(i).getUser();
                    if (user != null) {
                        // If user tracked on map...
                        if (_layer.getTicketsByUser().containsKey(user)) {
                            // ... and user icon is visible ... include the user
                            UserElementHolder holder = _layer.getUserElements().get(user);
                            if (holder._isUserIconVisible) {
                                users.addElement(user);
                            }
                        }
                    }
                }

                region = _layer.mapRegionForUsers(users, true);
            }

            // ...else if active user with location following mode...
            else if (followingMode == 4) {
                // Mode 4 also needs the user to have a location, while mode 5 needs only a tracked
                // ticket; the two also pass a different second flag to mapRegionForUser.
                GUser user = _layer.getActiveUser();
                if (user != null) {
                    // If user has location and is still on the map
                    // If user tracked on map...
                    if ((user.getLocation() != null) && (_layer.getTicketsByUser().containsKey(user))) {
                        // ...have user region
                        region = _layer.mapRegionForUser(user, false, true);
                    }
                }
            }

            // ...else if active user following mode...
            else if (followingMode == 5) {
                GUser user = _layer.getActiveUser();
                if (user != null) {
                    // If user tracked on map...
                    if (_layer.getTicketsByUser().containsKey(user)) {
                        // ...have user region
                        region = _layer.mapRegionForUser(user, true, true);
                    }
                }
            }
        }

        // Cap region to minimum span
        if (region != null) {
            region.capToMinimumSpan(_layer.getMinimumSpan());
        }

        return region;
    }

    @Override
    public void setGroup(GGroup group) {
        // Before start, or after stop, there is no live layer, so the group is only kept for start.
        if (!_started) {
            _group = group;
            return;
        }
        // Setting the same group again does nothing. A null _group lets any value through, and
        // null then changes nothing.
        if ((_group == null) || (group != _group)) {
            // Unsubscribe from old group
            if (_group != null) {
                GArray<GGroupMember> members = _group.getMembers(false);
                int count = members.length();
                for (int i = 0; i < count; i++) {
                    GGroupMember member = members.at(i);
                    // Each member goes through the live event handler with type 10 and bit 32, the
                    // 0x20 removal bit, before the group is unsubscribed.
                    _layer.eventsOccurred(_briroto,
                                10,
                                32,
                                member);
                }
                _layer.unsubscribeFromGroupEvents(_group);
                _group = null;
            }

            // Subscribe to new group
            if (group != null) {
                // Subscription comes first, then each member is replayed with bit 16, the 0x10 add
                // bit, which runs syncMember.
                _layer.subscribeToGroupEvents(group);
                _group = group;

                GArray<GGroupMember> members = _group.getMembers(false);
                int count = members.length();
                for (int i = 0; i < count; i++) {
                    GGroupMember member = members.at(i);
                    _layer.eventsOccurred(_briroto,
                                10,
                                16,
                                member);
                }
            }
        }
    }

    @Override
    public void setMapLayerGroupListener(GMapLayerGroupListener listener) {
        _groupListener = listener;
    }

    @Override
    public void setMapLockableLayerListener(GMapLockableLayerListener listener) {
        _lockableListener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener) {
        _layer.setLayerListener(listener);
    }

    @Override
    public void mapRegionWasChanged(boolean continuous) {
        _layer.mapRegionWasChanged(continuous);
    }

    @Override
    public void userMapMovement() {
        // If broken lock...
        if (_layer.isLocked()) {
            // The lock is released before the listener hears of it, and the common layer still
            // receives the movement afterwards.
            _layer.unlockItems();
            GMapLockableLayerListener listener = _lockableListener;
            if (listener != null) {
                listener.lockWasBroken(Helpers.wrapThis(this));
            }
        }

        _layer.userMapMovement();
    }

    @Override
    public void locationWasTapped(GLatLng location) {
    }

    @Override
    public void locationWasLongPressed(GLatLng location) {
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation) {
        // Only annotations the layer maps to a user are reported. Type 2 goes to userWasSelected
        // and type 3 to userDestinationWasSelected; other types and a null listener give no call.
        GUser user = _layer.getUserForAnnotation(annotation);
        if (user != null) {
            if (2 == annotation.getAnnotationType()) {
                if (null != _groupListener) {
                    _groupListener.userWasSelected(Helpers.wrapThis(this), user);
                }
            } else
            if (3 == annotation.getAnnotationType()) {
                if (null != _groupListener) {
                    _groupListener.userDestinationWasSelected(Helpers.wrapThis(this), user);
                }
            }
        }
    }

    @Override
    public void lockItems() {
        // Each member adds two items, user then ticket, with no null check on either; with no
        // group the layer is locked on an empty vector.
        GVector<GLockableItem> items = new GVector<GLockableItem>();

        if (_group != null) {
            GArray<GGroupMember> members = _group.getMembers(false);
            for (int i = 0, length = members.length(); i < length; ++i) {
                GGroupMember member = members.at(i);
                GTicket ticket = member.getTicket();
                GUser user = member.getUser();
                items.addElement(new LockableItemUser(user));
                items.addElement(new LockableItemTicket(ticket));
            }
        }

        _layer.lockOnItems(items);
    }

    @Override
    public void unlockItems() {
        _layer.unlockItems();
    }

    /**
     * Puts a user on the map without a ticket and subscribes to their events; a member with no
     * user is skipped. With style adjustment on, the user starts non-active until attachTicket
     * decides.
     */
    private void addMember(GGroupMember member) {
        GUser user = member.getUser();
        if (user != null) {
            _layer.addUserToMap(user);
            _layer.subscribeToUserEvents(user);

            // If adjusts style based on active/nonactive states...start off in inactive...
            if (_layer._userActiveStateAdjustsStyle) {
                _layer.setUserStateNonActive(user);
            }

            // Notify active region changed
            if (null != _layer.getLayerListener()) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    /**
     * Reuses a ticket style already stored on the user's element holder, or null when there is
     * none. The user's state is set even when the member has no ticket: active when style
     * adjustment is off or they are the active user, otherwise non-active.
     */
    private void attachTicket(GGroupMember member) {
        GTicket ticket = member.getTicket();
        GUser user = member.getUser();
        if (user != null) {
            // Check if the user holder already has a ticket style. If it does, we'll want to apply it to the ticket too.
            UserElementHolder holder = _layer.getUserElements().get(user);
            GPrimitive ticketStyle = holder != null ? holder._ticketStyle : null;

            if (ticket != null) {
                _layer.addTicketToMap(ticket, ticketStyle);
                _layer.subscribeToTicketEvents(ticket);

                // Only track one ticket per user
                _layer.getTicketsByUser().put(user, ticket);
            }

            // If adjusts style based on active/nonactive states...transition user
            if (_layer._userActiveStateAdjustsStyle) {
                if (user == _layer.getActiveUser()) {
                    _layer.setUserStateActive(user);
                } else {
                    _layer.setUserStateNonActive(user);
                }
            } else {
                _layer.setUserStateActive(user);
            }
        }
    }

    /**
     * A member with no user changes nothing, not even their ticket, because removeMemberTicket
     * runs only inside this check.
     */
    private void removeMember(GGroupMember member) {
        GUser user = member.getUser();
        if (user != null) {
            _layer.removeUserFromMap(user);
            _layer.unsubscribeFromUserEvents(user);

            removeMemberTicket(member);

            if (user == _layer.getActiveUser()) {
                _layer.setActiveUser(null);
            }

            // Notify active region changed
            if (null != _layer.getLayerListener()) {
                _layer.getLayerListener().activeRegionChanged();
            }
        }
    }

    /**
     * The table entry, keyed by the member's user, is cleared only when the member still has a
     * ticket.
     */
    private void removeMemberTicket(GGroupMember member) {
        GTicket ticket = member.getTicket();
        if (ticket != null) {
            _layer.removeTicketFromMap(ticket);
            _layer.unsubscribeFromTicketEvents(ticket);
            _layer.getTicketsByUser().remove(member.getUser());
        }
    }

    /**
     * Members without a ticket are skipped, so a user appears only once they hold one. For
     * example, a new member with ticket T is not in the table, so addMember runs. If the layer
     * then reports no ticket for the user, attachTicket maps T and stores it. A second sync finds
     * the user present and adds nothing.
     */
    private void syncMember(GGroupMember member) {
        GTicket ticket = member.getTicket();

        // If still have a ticket...
        if (ticket != null) {

            GUser user = member.getUser();

            // ...make sure user exists
            if (!_layer.getTicketsByUser().containsKey(user)) {
                addMember(member);
            }

            // ...make sure user has ticket on map
            if (_layer.getCorrectTicketForUser(user) == null) {
                attachTicket(member);
            }
        }
    }

    /**
     * Answers ticket queries straight from the shared table, so entries put or removed by the
     * outer class are seen at once.
     */
    protected class GroupTicketLookup implements GTicketLookup {

        GHashtable<GUser, GTicket> _tickets;

        public GroupTicketLookup(GHashtable<GUser, GTicket> tickets) {
            _tickets = tickets;
        }

        @Override
        public GTicket getCorrectTicketForUser(GUser user) {
            return _tickets.get(user);
        }
    }

    /**
     * Only _started, _group and the two listener fields are set outside start; _group also
     * survives stop.
     */
    private boolean _started;
    private GBriroto _briroto;
    private GMapProvider _provider;
    private GGroup _group;
    private GMapLayerGroupListener _groupListener;
    private GMapLockableLayerListener _lockableListener;
    private GroupMapLayer _layer;
}
