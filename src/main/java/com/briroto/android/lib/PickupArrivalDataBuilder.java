/*
 * Builds pickup-arrival data by applying each setter to a private working object, which is a clone
 * of the given data or a new PickupArrivalDataLocal when null is given. getPickupArrivalData
 * returns that object once the caller has finished setting values.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupArrivalDataBuilder;

public class PickupArrivalDataBuilder implements GPickupArrivalDataBuilder
{
    //========================================
    // GPickupArrivalDataBuilder interface
    //========================================
    public void setPickupInStore(boolean pickupInStore)
    {
        ((GPickupArrivalDataPrivate)data).setPickupInStore(pickupInStore);
    }

    public void setCarMake(String make)
    {
        ((GPickupArrivalDataPrivate)data).setCarMake(make);
    }

    public void setCarModel(String model)
    {
        ((GPickupArrivalDataPrivate)data).setCarModel(model);
    }

    public void setCarColor(String color)
    {
        ((GPickupArrivalDataPrivate)data).setCarColor(color);
    }

    public void setLicensePlate(String licensePlate)
    {
        ((GPickupArrivalDataPrivate)data).setLicensePlate(licensePlate);
    }

    public void setStallLabel(String stallLabel)
    {
        ((GPickupArrivalDataPrivate)data).setStallLabel(stallLabel);
    }

    public GPickupArrivalData getPickupArrivalData()
    {
        // Hands out the working object itself, so setter calls made later still change what was
        // returned.
        return data;
    }

    //========================================
    // PickupArrivalDataBuilder implementation
    //========================================
    public PickupArrivalDataBuilder(GPickupArrivalData data)
    {
        if (null != data)
        {
            // The given data must implement GPickupArrivalDataPrivate or this cast throws
            // ClassCastException; the setters then act on the clone.
            this.data = ((GPickupArrivalDataPrivate)data).clone();
        }
        else
        {
            this.data = new PickupArrivalDataLocal();
        }
    }

    private GPickupArrivalDataPrivate data;
}
