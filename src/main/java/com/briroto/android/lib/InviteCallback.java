package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Callback for invite results; failure carries the parsed response, error only a message.
 */
interface InviteCallback extends GCommon
{
    void onSuccess(InviteResponse inviteResponse);
    void onFailure(InviteResponse inviteResponse);
    void onError(String error);
}
