package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GMap;

/**
 * Remote/persistent log sink that Debug forwards its output to, one method per severity.
 */
public interface GLogger extends GCommon
{
    /**
     * FileLogger writes nothing until it gets a holder with a context.
     */
    void init(GContextHolder contextHolder);

    /**
     * Debug level (0 most verbose .. 7 none) below which entries are dropped.
     */
    void setVerbosity(int level);

    void setUserInfo(String displayName, String emailAddress, String phoneNumber, GMap<String, String> customProperties);

    /**
     * Consent state ("yes", "no", "none", "exempt"); entries are kept only with "yes" or "exempt".
     */
    void setTrackingConsent(String consentState);

    /**
     * In FileLogger the methods from info to wtf are levels 1 to 6. wtf is kept at any verbosity.
     */
    void info(String message);

    void dump(String message);

    void notice(String message);

    void warning(String message);

    void error(String message);

    void wtf(String message);
}
