package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Time window in which a trigger may fire.
 */
public interface GTimeConstraint extends GCommon
{
}
