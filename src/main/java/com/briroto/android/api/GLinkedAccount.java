package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An account of another service linked to the user.
 */
public interface GLinkedAccount extends GCommon
{
    public String getId();
    public String getType();
    /**
     * State, status and login are three separate ints.
     */
    public int getState();
    public int getStatus();
    public int getLogin();
    public String getUserName();
    public String getDisplayName();
    public GServerError getError();
}
