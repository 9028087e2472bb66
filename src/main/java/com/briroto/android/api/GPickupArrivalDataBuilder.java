/*
 * Collects the car, stall and in-store details through setters and returns them as a
 * GPickupArrivalData, which is what GCustomerPickupManager.sendArrivalData takes.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Builds pickup arrival data.
 */
public interface GPickupArrivalDataBuilder extends GCommon
{
    public void setPickupInStore(boolean pickupInStore);
    public void setCarMake(String make);
    public void setCarModel(String model);
    public void setCarColor(String color);
    public void setLicensePlate(String licensePlate);
    public void setStallLabel(String stallLabel);
    public GPickupArrivalData getPickupArrivalData();
}
