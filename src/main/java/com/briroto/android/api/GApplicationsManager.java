package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Applications installed on the device that can open briroto links.
 */
public interface GApplicationsManager extends GCommon
{
}
