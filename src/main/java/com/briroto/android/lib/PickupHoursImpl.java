package com.briroto.android.lib;

import com.briroto.android.api.GPickupDay;
import com.briroto.android.api.GPickupHours;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Simple implementation of the pickup hours interface.
 */
class PickupHoursImpl implements GPickupHours
{
    /**
     * Create a new pickup hours instance from a primitive. Expects primitive
     * of child pickup hours for each day of the week.
     * 
     * @param details  Primitive containing the values for the pickup hours.
     */
    public PickupHoursImpl(GPrimitive details)
    {
        // Each day may be absent or of an unexpected type; those days are left null.
        sunday = parseDay(details.get(Helpers.staticString("sunday")));
        monday = parseDay(details.get(Helpers.staticString("monday")));
        tuesday = parseDay(details.get(Helpers.staticString("tuesday")));
        wednesday = parseDay(details.get(Helpers.staticString("wednesday")));
        thursday = parseDay(details.get(Helpers.staticString("thursday")));
        friday = parseDay(details.get(Helpers.staticString("friday")));
        saturday = parseDay(details.get(Helpers.staticString("saturday")));
    }

    /**
     * Returns the parsed pickup hours for a specific day for a particular store.
     *
     * @return  Parsed pickup hours for a day for a store, or null if the day is
     * missing or neither a string nor an object.
     */
    private GPickupDay parseDay(GPrimitive details)
    {
        // A missing day yields null rather than an empty day.
        if (details != null)
        {
            // A day may be given as a plain string or as an object with details; both are wrapped
            // in PickupDayImpl.
            if (details.isString())
            {
                return new PickupDayImpl(details.getString());
            }
            else if (details.isObject())
            {
                return new PickupDayImpl(details);
            }
        }

        // Null also covers numbers, booleans and arrays, which are not accepted as day values.
        return null;
    }

    @Override
    public GPickupDay getFriday()
    {
        return friday;
    }

    @Override
    public GPickupDay getMonday()
    {
        return monday;
    }

    @Override
    public GPickupDay getSaturday()
    {
        return saturday;
    }

    @Override
    public GPickupDay getSunday()
    {
        return sunday;
    }

    @Override
    public GPickupDay getThursday()
    {
        return thursday;
    }

    @Override
    public GPickupDay getTuesday()
    {
        return tuesday;
    }

    @Override
    public GPickupDay getWednesday()
    {
        return wednesday;
    }

    /** Sunday pickup hours */
    private GPickupDay sunday;
    /** Monday pickup hours */
    private GPickupDay monday;
    /** Tuesday pickup hours */
    private GPickupDay tuesday;
    /** Wednesday pickup hours */
    private GPickupDay wednesday;
    /** Thursday pickup hours */
    private GPickupDay thursday;
    /** Friday pickup hours */
    private GPickupDay friday;
    /** Saturday pickup hours */
    private GPickupDay saturday;
}
