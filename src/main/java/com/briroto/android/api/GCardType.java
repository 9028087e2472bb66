/*
 * Describes one kind of card by id, name, category and description, with its notifications as a
 * GArray of untyped GPrimitive values.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * A kind of card.
 */
public interface GCardType extends GCommon
{
    public String getId();
    public String getName();
    public String getCategory();
    public String getDescription();
    public GArray<GPrimitive> getNotifications();
}
