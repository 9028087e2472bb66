package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GPerson;

/**
 * A source of people for the contacts manager.
 */
public interface GContactsProvider extends GCommon
{
    /**
     * Starts loading; the listener hears on the handler when the people are ready.
     */
    void start(GContactsListener listener, GHandler handler);

    void stop();

    /**
     * Loads the people again, for the listener to hear when done.
     */
    void refresh();

    /**
     * Switches loading on or off without stopping the provider.
     */
    void setActive(boolean active);

    /**
     * Null until the first load completes.
     */
    GVector<GPerson> getPeople();

    /**
     * The person's photo as a drawable, or null.
     */
    GCommon loadAvatar(long id);
}
