/*
 * Reports battery conditions through four boolean queries and has one setter, setBatteryForce,
 * which takes no argument.
 */
package com.briroto.android.api;

/**
 * Battery state as it affects sharing.
 */
public interface GBatteryManager extends GEventSink
{
    public boolean isBatteryOk();
    public boolean isBatteryLevelGood();
    public boolean isBatteryForce();
    public boolean isBatteryOptimizationIgnored();
    public void setBatteryForce();
}
