/*
 * Sink that places a string of text on the system clipboard.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GClipboard extends GCommon
{
    void copy(String text);
}
