package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Pickup hours of one day.
 */
public interface GPickupDay extends GCommon
{
}
