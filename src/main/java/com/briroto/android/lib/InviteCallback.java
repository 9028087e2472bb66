/*
 * Callback reporting an invite batch's success or failure, or an error string.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

interface InviteCallback extends GCommon
{
    void onSuccess(EndpointBatch batch);
    void onFailure(EndpointBatch batch);
    void onError(String error);
}
