package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Status of the API the SDK talks to.
 */
public interface GApiStatus extends GCommon
{
}
