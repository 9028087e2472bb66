/*
 * Routes to a coordinate: it tries Parrot routing when running on Parrot, and otherwise, or when
 * that call returns false, hands the point to routeFallback.
 */
package com.briroto.android.briroto.partners;

import android.content.Context;

import com.briroto.android.briroto.partners.parrot.ParrotUtils;

public class PartnerUtils
{
    public PartnerUtils()
    {
    }

    public static void routeTo(Context context, double latitude, double longitude)
    {
        boolean routed = false;
        if (ParrotUtils.runningOnParrot()) {
            if (ParrotUtils.routeTo(context, latitude, longitude)) {
                routed = true;
            }
        }
        // Reached both when not on Parrot and when ParrotUtils.routeTo reports failure.
        if (!routed) {
            routeFallback(latitude, longitude);
        }
    }

    private static void routeFallback(double latitude, double longitude)
    {
    }
}
