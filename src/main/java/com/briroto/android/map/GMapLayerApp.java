package com.briroto.android.map;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

/**
 * GMapLayerApp represents all the possible items for a specific application.
 */
public interface GMapLayerApp extends GMapLayer
{
    /**
     * Sets the GMapLayerApp listener.
     *
     * @param   listener    The listener to add
     */
    public void setMapLayerAppListener(GMapLayerAppListener listener);

    ////////////////////////
    // Active User

    /**
     * Set the current active user for this layer.
     *
     * @param   user    The active user to set
     */
    public void setActiveUser(GUser user);

    ////////////////////////
    // Granular User Management

    /**
     * Whether or not the visibility of a user or destination is managed for the layer.
     *
     * @return  True if the layer manages the visibility of users and their destinations
     */
    public boolean getUserVisualAdjustmentEnabled();

    /**
     * Set to true to have the layer filter users and destinations based on the state of their ticket.
     *
     * @param   enabled Controls whether or not this object should manage the visibility of users on the map
     */
    public void setUserVisualAdjustmentEnabled(boolean enabled);

    /**
     * Generate a local list of users that are currently visible on the map.
     *
     * @return  Array list of users that are visible in this layer
     */
    public GVector<GUser> getVisibleUsers();

    /**
     * Generate a local list of tickets that are currently visible on the map.
     *
     * @param   includeHidden   If true, tickets that are visible but hidden will be included.
     *
     * @return  Array list of tickets that are visible in this layer
     */
    public GVector<GTicket> getVisibleDestinationsAsTickets(boolean includeHidden);

    /**
     * Set whether the active user should always be visible.
     *
     * @param   alwaysShow          should the active user always be displayed.
     */
    public void setAlwaysShowSelf(boolean alwaysShow);

    /**
     * Check to see whether the active user is always visible.
     *
     * @return  is the active user always displayed.
     */
    public boolean isSelfAlwaysShown();

    /**
     * Set a custom icon/drawable to use for individual users based on their state.
     *
     * @param   user        user to set the drawable for
     * @param   state       ticket state
     * @param   drawable    drawable to use for the specified user and state
     */
    public void setUserStateDrawable(GUser user, int state, GDrawable drawable);

    /**
     * Set a custom icon/drawable to use for individual users based on their destination's state.
     *
     * @param   user             user to set the drawable for
     * @param   state            ticket state
     * @param   driveToDrawable  drawable to use for the specified user and state
     */
    public void setUserDestinationDrawable(GUser user, int state, GDrawable driveToDrawable);

    /**
     * Add single user to managed list of users.
     *
     * @param   user    The user to add
     */
    public void addLockedUser(GUser user);

    /**
     * Add multiple users to managed list of users.
     *
     * @param   usersToLock     ArrayList of users to lock.
     */
    public void addLockedUsers(GVector<GUser> usersToLock);

    /**
     * Add multiple members and their tickets to managed list of users.
     *
     * @param   usersToLock     ArrayList of members to lock
     * @param   ticketsToLock   ArrayList of tickets
     */
    public void addLockedMembersAndTickets(GVector<GGroupMember> usersToLock, GVector<GTicket> ticketsToLock);

    /**
     * Remove a single user from the managed list of users
     *
     * @param   user    The user to remove
     */
    public void removeLockedUser(GUser user);

    /**
     * Remove multiple users from the managed list of users
     *
     * @param   usersToUnlock   ArrayList of users to remove
     */

    public void removeLockedUsers(GVector<GUser> usersToUnlock);

    /**
     * Remove all users and tickets from the currently managed lists.
     */
    public void removeAllLockedItems();

    /**
     * Return the currently managed users.
     *
     * @return  Array list of locked users
     */
    public GArray<GUser> getLockedUsers();

    /**
     * Retrieve the tickets for the currently managed members.
     *
     * @return  Array list of locked tickets
     */
    public GArray<GTicket> getLockedDestinationsAsTickets();

    /**
     * Set a group to use as the source of members for map display.
     *
     * @param   group       The group to set.
     */
    public void setGroup(GGroup group);

    /**
     * Provide a style to use with users as they are added to the layer.
     *
     * @param   style   The style information to use
     */
    public void setDefaultStyle(GPrimitive style);

    /**
     * Set a custom style for a specific user.
     *
     * @param   user        user to set the style for
     * @param   style       The style information to use for the user
     */
    public void setUserStyle(GUser user, GPrimitive style);
}
