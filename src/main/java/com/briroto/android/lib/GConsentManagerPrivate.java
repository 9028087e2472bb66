/*
 * Internal consent lifecycle, a server sync call, and a getter for consent properties as a
 * GPrimitive.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GConsentManager;
import com.briroto.android.core.GPrimitive;

public interface GConsentManagerPrivate extends GConsentManager 
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void syncWithServer();
    public GPrimitive getProperties();
}
