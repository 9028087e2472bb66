package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Result of one health check.
 */
public interface GHealthReport extends GCommon
{
    public String getName();
    public GPrimitive getValue();
}
