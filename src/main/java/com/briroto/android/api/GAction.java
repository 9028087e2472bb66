package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

/**
 * A request the server makes when a remote trigger fires.
 */
public interface GAction extends GPersistable
{
}
