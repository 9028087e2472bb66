/*
 * Extends the public GInviteViewers with change tracking held as a GPrimitive, and with merge,
 * add, remove and clear operations that each take the GBriroto instance.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.core.GPrimitive;

public interface GInviteViewersPrivate extends GInviteViewers
{
    void setChanges( GPrimitive value );
    GPrimitive getChanges();
    void merge( GBriroto briroto, GInviteViewers from, boolean isAuthByAppCore );
    /**
     * Only addViewer returns a boolean; removeViewer and clearViewers return nothing.
     */
    boolean addViewer( GBriroto briroto, GInviteViewer viewer );
    void removeViewer( GBriroto briroto, GInviteViewer viewer );
    void clearViewers( GBriroto briroto );
}
