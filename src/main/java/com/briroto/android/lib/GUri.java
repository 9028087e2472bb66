/*
 * Read-only access to a parsed uri's parts, with the port as a string and the path also split into
 * segments.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A parsed uri split into its parts.
 */
public interface GUri extends GCommon
{
    String getUriString();
    String getScheme();
    String getAuthority();
    String getHost();
    String getPort();
    String getPath();
    String getQuery();
    /**
     * The path broken into its segments.
     */
    GArray<String> getSegments();
}
