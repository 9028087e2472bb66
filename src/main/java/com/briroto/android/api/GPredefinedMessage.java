package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

/**
 * A predefined chat message of an organization.
 */
public interface GPredefinedMessage extends GPersistable
{
    public long getId();
    public String getMessage();
    public long getCreatedTime();
}
