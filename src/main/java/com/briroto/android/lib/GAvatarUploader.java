package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Uploads the self user's avatar once the library runs.
 */
public interface GAvatarUploader extends GCommon
{
    /**
     * Runs only between start and stop, which take the private briroto.
     */
    void start(GBrirotoPrivate briroto);
    void stop();
}
