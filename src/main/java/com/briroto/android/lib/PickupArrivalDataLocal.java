/*
 * Holds the arrival details a customer gives for a pickup: an in-store flag plus car make, model,
 * color, license plate and stall label. merge lays another instance's non-null values over these,
 * and clone builds its copy through merge. encode and decode move the fields to and from a
 * GPrimitive object under fixed keys.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * What a customer tells the store on arrival: in-store pickup, car details and parking stall.
 */
class PickupArrivalDataLocal implements GPickupArrivalDataPrivate, GPersistable
{
    public PickupArrivalDataLocal()
    {
    }

    @Override public boolean isPickupInStore() { return _pickupInStore; }
    @Override public void setPickupInStore(boolean pickupInStore) { _pickupInStore = pickupInStore; }
    @Override public String getCarMake() { return _carMake; }
    @Override public void setCarMake(String carMake) { _carMake = carMake; }
    @Override public String getCarModel() { return _carModel; }
    @Override public void setCarModel(String carModel) { _carModel = carModel; }
    @Override public String getCarColor() { return _carColor; }
    @Override public void setCarColor(String carColor) { _carColor = carColor; }
    @Override public String getLicensePlate() { return _licensePlate; }
    @Override public void setLicensePlate(String licensePlate) { _licensePlate = licensePlate; }
    @Override public String getStallLabel() { return _stallLabel; }
    @Override public void setStallLabel(String stallLabel) { _stallLabel = stallLabel; }

    @Override
    public GPickupArrivalDataPrivate clone()
    {
        PickupArrivalDataLocal copy = new PickupArrivalDataLocal();
        // Merging into a fresh instance copies every field, because its strings start null and
        // each non-null value here replaces them.
        copy.merge(this);
        copy._pickupInStore = _pickupInStore;
        return copy;
    }

    /**
     * Values the update has replace ours; its in-store flag always does.
     */
    @Override
    public void merge(GPickupArrivalData update)
    {
        if (null == update)
        {
            return;
        }
        // The flag has no missing state, unlike the strings, so the update's value always wins.
        _pickupInStore = update.isPickupInStore();
        // An update that has only a license plate set replaces our plate and keeps our make,
        // model, color and stall.
        _carMake = (null != update.getCarMake()) ? update.getCarMake() : _carMake;
        _carModel = (null != update.getCarModel()) ? update.getCarModel() : _carModel;
        _carColor = (null != update.getCarColor()) ? update.getCarColor() : _carColor;
        _licensePlate = (null != update.getLicensePlate()) ? update.getLicensePlate() : _licensePlate;
        _stallLabel = (null != update.getStallLabel()) ? update.getStallLabel() : _stallLabel;
    }

    @Override
    public void encode(GPrimitive target, int options)
    {
        // The flag is always written; put leaves out null strings, so decode reads them back as
        // null.
        target.put(Helpers.staticString("in_store_pickup"), _pickupInStore);
        put(target, "car_make", _carMake);
        put(target, "car_model", _carModel);
        put(target, "car_color", _carColor);
        put(target, "license_plate", _licensePlate);
        put(target, "stall", _stallLabel);
    }

    @Override
    public void decode(GPrimitive source)
    {
        // Every field is overwritten, so keys missing from source reset the strings to null and
        // the flag to false; unlike merge, decode keeps no old values.
        _pickupInStore = source.getBool(Helpers.staticString("in_store_pickup"));
        _carMake = source.getString(Helpers.staticString("car_make"));
        _carModel = source.getString(Helpers.staticString("car_model"));
        _carColor = source.getString(Helpers.staticString("car_color"));
        _licensePlate = source.getString(Helpers.staticString("license_plate"));
        _stallLabel = source.getString(Helpers.staticString("stall"));
    }

    private static void put(GPrimitive target, String key, String value)
    {
        // Skipping nulls keeps absent details out of the object instead of writing null entries.
        if (null != value)
        {
            target.put(Helpers.staticString(key), value);
        }
    }

    private boolean _pickupInStore;
    private String _carMake;
    private String _carModel;
    private String _carColor;
    private String _licensePlate;
    private String _stallLabel;
}
