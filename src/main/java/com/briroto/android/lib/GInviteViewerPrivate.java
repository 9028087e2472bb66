/*
 * Adds a single setter for the last viewed time to the public GInviteViewer.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInviteViewer;

public interface GInviteViewerPrivate extends GInviteViewer
{
    void setLastViewedTime( long value );
}
