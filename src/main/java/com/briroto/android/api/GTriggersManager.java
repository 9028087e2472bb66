package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Triggers set up by the user.
 */
public interface GTriggersManager extends GCommon
{
}
