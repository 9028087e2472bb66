package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Creates and signs in the server account; results go to the account listener.
 */
interface GAccountManager extends GCommon
{
    /**
     * Takes the library's private briroto, not the public GBriroto type.
     */
    void start(GBrirotoPrivate briroto);
    void stop();
    boolean create(String source);
    boolean login(String provider, String token, String extra);
    void retryAccountCreate(GPrimitive info);
    /**
     * Set the listener before create, login or retryAccountCreate, since their results reach only
     * this listener.
     */
    void setAccountListener(GAccountListener listener);
    void cancel();
}
