package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Callback for one SMS send result, with error code, text and an optional extra.
 */
public interface GSmsListener extends GCommon
{
    void complete(boolean sent, int errorCode, String errorText, GCommon optional);

    void serviceNoLongerAvailable();
}
