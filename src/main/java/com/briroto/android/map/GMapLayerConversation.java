package com.briroto.android.map;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

/**
 * Map layer showing the users and tickets of a conversation.
 */
public interface GMapLayerConversation extends GMapLayer
{
    /**
     * Sets the listener that receives this layer's conversation events.
     */
    public void setMapLayerConversationListener(GMapLayerConversationListener listener);

    /**
     * Set the user name provider for this layer.
     *
     * @param   provider    The user name provider in question
     */
    void setUserNameProvider(GUserNameProvider provider);

    /**
     * Set a custom icon/drawable to use for individual users based on their state.
     *
     * @param   user         user to set the drawable for
     * @param   state        ticket state
     * @param   drawable     drawable to use for the specified user and state
     */
    void setUserStateDrawable(GUser user, int state, GDrawable drawable);

    /**
     * Set a custom bubble drawable to use for an individual user.
     *
     * @param   user        user to set the drawable for
     * @param   bubble      bubble drawable to use for the specified user
     */
    void setUserBubbleDrawable(GUser user, GDrawable bubble);

    /**
     * Set a custom icon/drawable to use for individual users based on their destination's state.
     *
     * @param   user             user to set the drawable for
     * @param   state            ticket state
     * @param   driveToDrawable  drawable to use for the specified user and state
     */
    void setUserDestinationDrawable(GUser user, int state, GDrawable driveToDrawable);

    /**
     * Set a custom style for a specific user.
     *
     * @param   user        user to set the style for
     * @param   style       The style information to use for the user
     */
    void setUserStyle(GUser user, GPrimitive style);

    /**
     * Whether or not the visibility of a user or destination is managed for the layer.
     *
     * @return  True if the layer manages the visibility of users and their destinations
     */
    boolean getUserVisualAdjustmentEnabled();

    /**
     * Set to true to have the layer filter users and destinations based on the state of their ticket.
     *
     * @param   enabled Controls whether or not this object should manage the visibility of users on the map
     */
    void setUserVisualAdjustmentEnabled(boolean enabled);

    /**
     * Add the user to the list of visible users.
     *
     * @param   user            The GUser to add to this layer.
     */
    public void addUser(GUser user);

    /**
     * Add the user to the list of visible users.
     *
     * @param   user            The GUser to add to this layer.
     * @param   callbackStyle   Optional style.
     */
    public void addUser(GUser user, GPrimitive callbackStyle);

    /**
     * Remove the user from the list of visible users.
     *
     * @param   user            The GUser to remove from this layer.
     */
    public void removeUser(GUser user);

    /**
     * Add a ticket to the list of visible destinations.
     *
     * @param   ticket          The GTicket to add to this layer.
     */
    public void addTicket(GTicket ticket);

    /**
     * Add a ticket to the list of visible destinations.
     *
     * @param   ticket          The GTicket to add to this layer.
     * @param   callbackStyle   Optional style.
     */
    public void addTicket(GTicket ticket, GPrimitive callbackStyle);

    /**
     * Remove a ticket from the list of visible destinations.
     *
     * @param   ticket          The GTicket to remove from this layer.
     */
    public void removeTicket(GTicket ticket);

    /**
     * Pick a user and focus them.
     *
     * @param   user    The GUser to focus.
     */
    public void setFocusedUser(GUser user);

    /**
     * Sets the active user.
     *
     * @param   activeUser      current active user
     */
    public void setActiveUser(GUser activeUser);

    /**
     * Set whether the self user should be tracked.
     *
     * @param   alwaysShow      should the self user be tracked
     */
    public void setTrackingSelfUserEnabled(boolean alwaysShow);
}
