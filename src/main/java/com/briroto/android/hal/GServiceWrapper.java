package com.briroto.android.hal;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * Keeps the background service, connectivity and push registration in step with a started
 * Briroto instance.
 */
public interface GServiceWrapper extends GCommon
{
    /**
     * Ties the wrapper to this started Briroto instance until stop() is called.
     */
    void start(GBriroto briroto);

    void stop();

    void setActive(boolean active);

    void enableXoANotifications(boolean enable);

    void updatePushAvailability();
}
