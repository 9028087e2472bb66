/*
 * Pickup opening hours as one GPickupDay for each weekday, Monday through Sunday, each read
 * through its own getter.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Opening hours for pickup, per weekday.
 */
public interface GPickupHours extends GCommon
{
    public GPickupDay getMonday();
    public GPickupDay getTuesday();
    public GPickupDay getWednesday();
    public GPickupDay getThursday();
    public GPickupDay getFriday();
    public GPickupDay getSaturday();
    public GPickupDay getSunday();
}
