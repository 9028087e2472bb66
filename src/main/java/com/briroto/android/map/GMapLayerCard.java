package com.briroto.android.map;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

/**
 * A map layer that shows the members of one card and their destinations.
 */
public interface GMapLayerCard extends GMapLayer
{
    /**
     * Add a card to map.
     *
     * @param   card            The card to be shown.
     */
    public void setCard(GCard card);

    /**
     * Add a card to map.
     *
     * @param   card            The card to be shown.
     * @param   callbackStyle   Optional style.
     */
    public void setCard(GCard card, GPrimitive callbackStyle);

    /**
     * Sets the card layer listener.
     *
     * @param   listener    The listener to add
     */
    public void setMapLayerCardListener(GMapLayerCardListener listener);

    /**
     * Set the avatar provider for this layer.
     *
     * @param   provider    The avatar provider in question
     */
    public void setAvatarProvider(GAvatarProvider provider);

    /**
     * Sets the active member.
     *
     * @param   activeMember    current active member
     */
    public void setActiveMember(GCardMember activeMember);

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
     * Filters out expired tickets.
     *
     * @param   timeNow current time
     */
    public void filterExpiredTickets(long timeNow);

    /**
     * Set a custom icon/drawable to use for individual members based on their state.
     *
     * @param   member       member to set the drawable for
     * @param   state        ticket state
     * @param   drawable     drawable to use for the specified member and state
     */
    public void setMemberStateDrawable(GCardMember member, int state, GDrawable drawable);

    /**
     * Set a custom icon/drawable to use for individual members based on their destination's state.
     *
     * @param   member           member to set the drawable for
     * @param   state            ticket state
     * @param   driveToDrawable  drawable to use for the specified member and state
     */
    public void setMemberDestinationDrawable(GCardMember member, int state, GDrawable driveToDrawable);
}
