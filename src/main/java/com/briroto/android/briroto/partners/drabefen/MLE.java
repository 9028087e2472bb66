package com.briroto.android.briroto.partners.drabefen;

/**
 * DrabeFen listener and event ids
 */
public class MLE
{
    /**
     * Listener id used with Auto.spreadEvent for DrabeFen events.
     */
    public static final int DRABEFEN_LISTENER = 301;

    public static final int DRABEFEN_CONNECTION_CHANGED = 1;
    /**
     * Event ids are bit flags, so this one is 16.
     */
    public static final int DRABEFEN_EVENT_MAPPING_CHANGED = 1 << 4;
}
