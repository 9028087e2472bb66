package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Sends text messages for the SDK; results arrive on a GSmsListener.
 */
public interface GSmsProvider extends GCommon
{
    /**
     * One of the SMS_SEND_* values: 1 automatic, 2 manual, 3 not supported.
     */
    int canDeviceSendSms();

    /**
     * Queues the message; the listener hears the result. False if it cannot be sent at all.
     */
    boolean sendSms(String number, String body, GSmsListener listener);
}
