/*
 * Keeps recently used invite recipients, most recent first, with a start/stop lifecycle.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Recently used recipients, most recent first.
 */
public interface GRecipientsManager extends GCommon
{
    void start(GBrirotoPrivate briroto);
    void stop();
    /**
     * Takes the invite as the recipient record.
     */
    void addRecipient(GInvite invite);
    GArray<GInvite> getRecipients();
}
