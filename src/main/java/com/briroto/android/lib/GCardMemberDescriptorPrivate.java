/*
 * Setters for a card member descriptor's id, card id and user id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;

public interface GCardMemberDescriptorPrivate extends GCardMemberDescriptor 
{    
    public void setId(String id);
    public void setCardId(String cardId);
    public void setUserId(String userId);
}
