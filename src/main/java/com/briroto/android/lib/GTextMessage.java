package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * A text message sent or received on the device.
 */
public interface GTextMessage extends GCommon
{
    String getAddress();
    String getText();
    long getTime();
    boolean isReceived();
}
