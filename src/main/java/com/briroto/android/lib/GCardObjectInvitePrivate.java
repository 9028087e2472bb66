/*
 * Adds an invite code setter to the private card object contract.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardObjectInvite;

public interface GCardObjectInvitePrivate extends GCardObjectInvite, GCardObjectPrivate 
{   
    public void setInviteCode(String inviteCode);
}
