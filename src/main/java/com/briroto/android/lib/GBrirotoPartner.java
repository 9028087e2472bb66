package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.GContextHolder;

/**
 * INTERNAL INTERFACE: partner extensions of GBriroto.
 */
public interface GBrirotoPartner extends GBriroto
{
    /**
     * Partner extensions give access to managers that the public GBriroto does not expose.
     */
    public GImageCache          getImageCache();
    public GMessagesManager     getMessagesManager();
    public GRecipientsManager   getRecipientsManager();
    public GDefaultMessagesManager getDefaultMessagesManager();
    public GDiagnosticsManager  getDiagnosticsManager();
    public GPlacesManager       getPlacesManager();
    public GContextHolder       getContextHolder();
    public int                  getDebugLoggingLevel();
    /**
     * Replaces the level returned by getDebugLoggingLevel.
     */
    public void                 overrideDebugLoggingLevel(int level);
    /**
     * Applies a nickname and avatar as the starting profile.
     */
    public void                 applyInitialProfile(String name, String avatarURL);    
}
