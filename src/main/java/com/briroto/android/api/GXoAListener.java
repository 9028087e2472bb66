package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Receives the ticket history reports of the history manager.
 */
public interface GXoAListener extends GCommon
{
}
