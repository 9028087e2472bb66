package com.briroto.android.core;

/**
 * The location profile is an immutable object that defines
 * how the physical location hardware should behave.
 * Instances are created through GLocationProfileBuilder.
 */
public interface GLocationProfile extends GComparable {
	/**
	 * This value can be used when generating diagnostic information.
	 *
	 * @return one of the Profile_Xxxxx constants
	 */
	public int getProfile();

	/**
	 * This value determines how often the location hardware and software should refresh.
	 *
	 * @return location freshness rate in seconds
	 */
	public int getFrequency();

	/**
	 * This value determines how frequently a location should, at a minimum, be reported back to the API.
	 *
	 * @return location distance freshness rate in meters
	 */
	public double getDistance();

	/**
	 * This value determines how accurate the location should be.
	 *
	 * @return location accuracy rate in meters
	 */
	public double getAccuracy();

	/**
	 * This value determines what category the location should fall into.
	 *
	 * @return one of the Mode_Xxxxx constants
	 */
	public int getMode();

	/**
	 * This value determines the current activity, if known, reported by the hardware.
	 *
	 * @return one of the Activity_Xxxxx constants
	 */
	public int getActivity();

	/**
	 * This value determines the location source.
	 *
	 * @return one of the Source_Xxxxx constants
	 */
	public int getSource();

	/**
	 * This value determines whether location updates may be paused automatically.
	 *
	 * @return true if auto-pause is enabled
	 */
	public boolean isAutoPauseEnabled();

	/**
	 * This value determines the priority of the location update.
	 *
	 * @return one of the Priority_Xxxxx constants
	 */
	public int getPriority();

	/**
	 * This value determines whether location updates should rely on significant change.
	 *
	 * @return true if significant location change monitoring is enabled
	 */
	public boolean isSignificantLocationChangeMonitoringEnabled();
}
