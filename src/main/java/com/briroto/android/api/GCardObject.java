package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * An object attached to a card.
 */
public interface GCardObject extends GCommon
{
    /**
     * Returns an id string; GCardObjectInvite and GCardObjectPoi add nothing to this shape and
     * differ only by type.
     */
    public String getId();
    public GPrimitive getData();
}
