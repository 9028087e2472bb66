// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

/**
 * Receives the vehicle data of the keys it was registered for.
 */
public interface VehicleDataListener {
    void onVehicleDataUpdate(long key, MySpinVehicleData vehicleData);
}
