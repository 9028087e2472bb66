package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An application that can open briroto links.
 */
public interface GApplication extends GCommon
{
}
