/*
 * Runs a client-side send for one invite. With a non-empty URL it brackets the send between
 * initiateClientSideSend and completeClientSideSend, and passes success only for invite type 6.
 */
package com.briroto.android.briroto.ticket.operation;

import com.briroto.android.api.GInvite;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

public class OperationHelper
{
    public static boolean sendInviteFromClientApp(GInvite invite,
                                                  String clientSubType)
    {
        boolean result = false;

        String sendUrl = invite.getUrl();
        // With an empty URL nothing on the invite is called and false is returned.
        if (!Helpers.isEmpty(sendUrl))
        {
            invite.initiateClientSideSend();

            boolean sendResult = false;
            final int inviteType = invite.getType();
            if (6 == inviteType)
            {
                sendResult = true;
            }
            else
            {
                Debug.log(1, "Client Send: Unknown invite (" + sendUrl + ") - " + sendResult);
            }

            invite.completeClientSideSend(sendResult);
            // True means a send was attempted, not that it succeeded: an unmatched type still
            // returns true after reporting false.
            result = true;
        }

        return result;
    }
}
