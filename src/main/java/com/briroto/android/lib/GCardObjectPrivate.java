/*
 * Internal card object contract: a lifecycle, plus setters for the ids, type and GPrimitive data.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;

public interface GCardObjectPrivate extends GCardObject 
{
    /**
     * getBriroto returns the public GBriroto type, even though start receives the private
     * GBrirotoPrivate.
     */
    public GBriroto getBriroto();
    /**
     * Start takes the owning card id as well as the briroto instance.
     */
    public void start(GBrirotoPrivate briroto, String cardId);
    public void stop();
    public void setId(String id);
    public void setMemberId(String id);
    public void setCardId(String cardId);
    public void setUserId(String userId);
    public void setType(String type);
    public void setData(GPrimitive data);
}
