package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Supplies routing options to the directions manager.
 */
public interface GRoutingConfigProvider extends GCommon
{
}
