package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Source of an existing account; create returns false when it has none to offer.
 */
interface GAccountProvider extends GCommon
{
    /**
     * Results arrive on an import listener, not on the GAccountListener used by the account
     * manager.
     */
    void setAccountListener(GAccountImportListener listener);
    /**
     * A false return means nothing was offered, so no listener result should be awaited for that
     * call.
     */
    boolean create(String type);
    void cancel();
}
