package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GPickupArrivalData;

public interface GCustomerPickupPrivate extends GCustomerPickup {

    public void setPhase(String phase);
    public void setManualEta(long eta);

    /**
     * Compares with another pickup instance.
     */
    public boolean isEqual(GCustomerPickup customerPickup);
    /**
     * Set the arrival data for this customer.
     *
     * @param data the arrival data
     */
    void setCustomerArrivalData(GPickupArrivalData data);
}
