package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * A data value pushed to a user.
 */
public interface GUserMessage extends GCommon
{
    /**
     * The user the value went to; getData holds the pushed row.
     */
    GUser getUser();
    GDataRow getData();
}
