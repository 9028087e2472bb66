package com.briroto.android.map;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

/**
 * Briroto group layer represents the members of a group.
 */
public interface GMapLayerGroup extends GMapLayer, GMapLockableLayer
{
    /**
     * Set the listener for this layer.
     *
     * @param   listener    The listener to add.
     */
    public void setMapLayerGroupListener(GMapLayerGroupListener listener);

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
     * Set a custom icon/drawable to use for individual users based on their state.
     *
     * @param   user        user to set the drawable for
     * @param   state       ticket state
     * @param   drawable    drawable to use for the specified user and state
     */
    public void setUserStateDrawable(GUser user, int state, GDrawable drawable);

    /**
     * Set a custom bubble drawable to use for an individual user.
     *
     * @param   user        user to set the drawable for
     * @param   bubble      bubble drawable to use for the specified user
     */
    public void setUserBubbleDrawable(GUser user, GDrawable bubble);

    /**
     * Set a custom icon/drawable to use for individual users based on their destination's state.
     *
     * @param   user             user to set the drawable for
     * @param   state            ticket state
     * @param   driveToDrawable  drawable to use for the specified user and state
     */
    public void setUserDestinationDrawable(GUser user, int state, GDrawable driveToDrawable);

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

    /**
     * Sets the active user.
     *
     * @param   activeUser      current active user
     */
    public void setActiveUser(GUser activeUser);
}
