package com.briroto.android.hal;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Recent calls as SMS-type invites (name and number).
 */
public interface GPhoneHistoryProvider extends GCommon
{
    /**
     * How far back from now calls are read, in ms.
     */
    void setLookback(long lookback);

    /**
     * One invite per number called or calling within the lookback, newest first; empty without
     * permission.
     */
    GArray<GInvite> getCallLog();
}
