/*
 * Collects location-profile settings by forwarding each setter to a single profile object that the
 * constructor obtains from the HAL factory for a given ID. The builder keeps no settings of its
 * own, so all of its state lives in that profile and each setter writes through to it at once.
 * getLocationProfile hands out that same object once the caller has finished setting values.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProfileBuilder;
import com.briroto.android.hal.HalFactory;

public class LocationProfileBuilder implements GLocationProfileBuilder
{
    //========================================
    // GLocationProfileBuilder interface.
    //========================================
    public void setMode(int mode)
    {
        profile.setMode(mode);
    }

    public void setSource(int source)
    {
        profile.setSource(source);
    }

    public void setDistance(double distance)
    {
        profile.setDistance(distance);
    }

    public void setAccuracy(double accuracy)
    {
        profile.setAccuracy(accuracy);
    }

    public void setFrequency(int frequency)
    {
        profile.setFrequency(frequency);
    }

    public void setActivity(int activity)
    {
        profile.setActivity(activity);
    }

    public void setPriority(int priority)
    {
        profile.setPriority(priority);
    }

    public void setAutoPauseEnabled(boolean autoPauseEnabled)
    {
        profile.setAutoPauseEnabled(autoPauseEnabled);
    }

    public void setSignificantLocationChangeMonitoringEnabled(boolean significantLocationChangeMonitoringEnabled)
    {
        profile.setSignificantLocationChangeMonitoringEnabled(significantLocationChangeMonitoringEnabled);
    }

    public GLocationProfile getLocationProfile()
    {
        // Returns the working profile itself, not a copy, so setter calls made afterwards still
        // change the profile the caller already holds.
        return profile;
    }

    //========================================
    // LocationProfileBuilder implementation
    //========================================
    /**
     * Initializes a new instance of a LocationProfileBuilder object.
     * @param id The profile ID for the new location profile.
     * @return  LocationProfileBuilder object.
     */
    public LocationProfileBuilder(int id)
    {
        // Every setter dereferences this field, and only this constructor assigns it, so the
        // profile for the given ID is fetched here once and reused for the builder's lifetime.
        this.profile = HalFactory.createLocationProfile(id);
    }

    //========================================
    // Data members
    //========================================
    private GLocationProfilePrivate profile;
}
