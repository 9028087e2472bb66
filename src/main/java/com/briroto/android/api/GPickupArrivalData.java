package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * What the customer tells the store on arrival.
 */
public interface GPickupArrivalData extends GCommon
{
    public boolean isPickupInStore();
    public String getCarMake();
    public String getCarModel();
    public String getCarColor();
    public String getLicensePlate();
    public String getStallLabel();
}
