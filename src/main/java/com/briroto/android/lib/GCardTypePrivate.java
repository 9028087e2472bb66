/*
 * Setters for a card type's id, name, category and description, and a notification list filled one
 * GPrimitive at a time or cleared.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardType;
import com.briroto.android.core.GPrimitive;

public interface GCardTypePrivate extends GCardType 
{    
    public void setId(String id);
    public void setName(String name);
    public void setCategory(String category);
    public void setDescription(String description);
    public void addNotification(GPrimitive primitive);
    public void clearNotifications();
}
