/*
 * Mutable form of GPickupArrivalData with setters for the in-store flag and vehicle details, a
 * merge from an update, and clone narrowed to return this private type.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;

public interface GPickupArrivalDataPrivate extends GPickupArrivalData
{
    GPickupArrivalDataPrivate clone();
    void setPickupInStore(boolean pickupInStore);
    void merge(GPickupArrivalData update);

    void setCarMake(String carMake);
    void setCarModel(String carModel);
    void setCarColor(String carColor);
    void setLicensePlate(String licensePlate);
    void setStallLabel(String stallLabel);
}
