package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Holds the settings that control how locations are generated. profile is only a label and is not
 * part of isEqual().
 */
public class LocationProfile
    implements GLocationProfilePrivate
{
    /**
     * Converts a profile name to its numeric profile value.
     * @param source
     * @return the profile value, or -1 if the name is not recognized
     */
    public static int stringToEnum(String source)
    {
        // Unknown names give -1. A null source throws NullPointerException.
        int val = -1;

        if (source.equals("viewing"))
        {
            val = 3;
        }
        else if (source.equals("not_viewing"))
        {
            val = 2;
        }
        else if (source.equals("foreground"))
        {
            val = 1;
        }
        else if (source.equals("background"))
        {
            val = 0;
        }

        return val;
    }


    //========================================
    // GLocationProfile interface
    //========================================
    public int getProfile()
    {
        return profile;
    }

    public int getMode()
    {
        return mode;
    }

    public int getSource()
    {
        return source;
    }

    public double getDistance()
    {
        return distance;
    }

    public double getAccuracy()
    {
        return accuracy;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public int getActivity()
    {
        return activity;
    }

    public int getPriority()
    {
        return priority;
    }

    public boolean isAutoPauseEnabled()
    {
        return autoPauseEnabled;
    }

    public boolean isSignificantLocationChangeMonitoringEnabled()
    {
        return significantLocationChangeMonitoringEnabled;
    }

    /**
     * Sets the [internal] indication of this location profile.
     * @param profile An indication number to provide information to consumers, but is not interpreted by the implementation.
     */
    public void setProfile(int profile)
    {
        this.profile = profile;
    }

    /**
     * Sets the [internal] indication of this location profile.
     * @param mode An indication of how the application is running and needing location updates.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Sets the sources (or behaviors) that are allowed to generate locations for this profile.
     * @param source A number indicating which sources or providers are allowed to generate locations.
     */
    public void setSource(int source)
    {
        this.source = source;
    }

    /**
     * Sets the distance in meters that is required before a new location is allowed.
     * @param distance The distance in meters, greater than or equal to zero.
     */
    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    /**
     * Sets the accuracy in meters that is required of a resulting location.
     * @param accuracy The accuracy in meters.
     */
    public void setAccuracy(double accuracy)
    {
        this.accuracy = accuracy;
    }

    /**
     * Sets the frequency in seconds to generate locations.
     * @param frequency The frequency in seconds.
     */
    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    /**
     * Sets an indication of the activity this location profile is associated with.
     * @param activity The activity a number indicating this profile is for.
     */
    public void setActivity(int activity)
    {
        this.activity = activity;
    }

    /**
     * Sets an indication of the priority or strength of the activity associated with this location profile.
     * @param priority The priority number where zero is the lowest and larger numbers are stronger.
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * Sets a flag indicating whether or not auto-pause should be enabled or disabled.
     * @param autoPauseEnabled A flag indicating whether or not auto-pause should be enabled.
     */
    public void setAutoPauseEnabled(boolean autoPauseEnabled)
    {
        this.autoPauseEnabled = autoPauseEnabled;
    }

    /**
     * Sets a flag indicating whether or not significant location change monitoring should be enabled.
     * Support for this functionality is platform specific.
     * @param significantLocationChangeMonitoringEnabled A flag indicating whether or not significant location change monitoring should be enabled.
     */
    public void setSignificantLocationChangeMonitoringEnabled(boolean significantLocationChangeMonitoringEnabled)
    {
        this.significantLocationChangeMonitoringEnabled = significantLocationChangeMonitoringEnabled;
    }

    //========================================
    // GLocationProfilePrivate interface
    //========================================
    /**
     * Compare two LocationProfile.
     */
    public boolean isEqual(GCommon obj)
    {
        // Throws ClassCastException when obj is not a LocationProfile. Doubles are compared with
        // ==.
        LocationProfile check = (LocationProfile)obj;
        return ((check.mode == this.mode) &&
            (check.source == this.source) &&
            (check.distance == this.distance) &&
            (check.accuracy == this.accuracy) &&
            (check.frequency == this.frequency) &&
            (check.activity == this.activity) &&
            (check.priority == this.priority) &&
            (check.autoPauseEnabled == this.autoPauseEnabled) &&
            (check.significantLocationChangeMonitoringEnabled == this.significantLocationChangeMonitoringEnabled));
    }

    //========================================
    // Data members
    //========================================
    private int profile;
    private int mode;
    private int source;
    private double distance;
    private double accuracy;
    private int frequency;
    private int activity;
    private int priority;
    private boolean autoPauseEnabled;
    private boolean significantLocationChangeMonitoringEnabled;

    //========================================
    // LocationProfile implementation
    //========================================
    /**
     * Initializes a new instance of a LocationProfile object.
     */
    public LocationProfile()
    {
        // -1 marks a profile not tied to any named value from stringToEnum().
        this.profile = -1;
        this.mode = 0;
        // The default source is 3, unlike the other settings, which default to zero or false.
        this.source = 3;
        this.distance = 0.0;
        this.accuracy = 0.0;
        this.frequency = 0;
        this.activity = 0;
        this.priority = 0;
        this.autoPauseEnabled =  false;
        this.significantLocationChangeMonitoringEnabled = false;
    }
}
