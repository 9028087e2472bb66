package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * A viewer of an invite.
 */
public interface GInviteViewer extends GCommon
{
}
