/*
 * Keeps a list of string messages that can be saved, or loaded from a named prefs file through a
 * GContextHolder.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

public interface GMessagesManager extends GCommon
{
    void start( GBriroto briroto );
    void stop();

    void save();
    void load( GContextHolder contextHolder, String prefs_file );

    void addMessage( String message );
    boolean hasMessage( String message );
    /**
     * Messages are removed by index, while hasMessage checks by string value.
     */
    void removeMessage( int index );
    GArray<String> getMessages();

    void replaceMessages( GArray<String> messages );
}
