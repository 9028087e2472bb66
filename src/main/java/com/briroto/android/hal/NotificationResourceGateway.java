package com.briroto.android.hal;

import com.briroto.android.api.R;

/**
 * Serves only drawables; every string lookup reports -1.
 */
class NotificationResourceGateway implements GResourceGateway
{
    @Override
    public int getDrawable(int id)
    {
        // The id is used directly as an index, so valid ids run from 0 to 13; any other id throws
        // ArrayIndexOutOfBoundsException.
        return s_notifications[id];
    }

    @Override
    public int getString(int id)
    {
        return -1;
    }

    /**
     * Order matters: indices 0 to 9 are the numbered images, followed by arrived (10), low battery
     * (11), received (12) and warning (13).
     */
    private static final int[] s_notifications =
    {
        R.drawable.notification_00,
                R.drawable.notification_01,
                R.drawable.notification_02,
                R.drawable.notification_03,
                R.drawable.notification_04,
                R.drawable.notification_05,
                R.drawable.notification_06,
                R.drawable.notification_07,
                R.drawable.notification_08,
                R.drawable.notification_09,
                R.drawable.notification_arrived,
                R.drawable.notification_low_battery,
                R.drawable.notification_received,
                R.drawable.notification_warning,
        };
}
