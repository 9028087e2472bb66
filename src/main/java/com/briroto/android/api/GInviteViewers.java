package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * The viewers of an invite.
 */
public interface GInviteViewers extends GCommon
{
}
