package com.briroto.android.core;

/**
 * A mutable builder for location settings. getLocationProfile may return this same object, so
 * later setters can change a profile that has already been handed out.
 */
public interface GLocationProfileBuilder extends GCommon {
	/**
	 * Constructs an immutable location profile from the user supplied locationProfileBuilder.
	 *
	 * @return instance of this object or a new object if mutability not supported
	 */
	GLocationProfile getLocationProfile();

	/**
	 * This value determines how often the location hardware and software should refresh.
	 *
	 * @param frequency Refresh rate in seconds
	 */
	public void setFrequency(int frequency);

	/**
	 * This value determines how accurate the location should be.
	 *
	 * @param accuracy Accuracy value in meters
	 */
	public void setAccuracy(double accuracy);

	/**
	 * This value determines how frequently a location should, at a minimum, be reported back to the API.
	 *
	 * @param distance Refresh distance in meters
	 */
	public void setDistance(double distance);

	/**
	 * This value is an action hint and determines how the hardware should balance between power-saving and performance.
	 *
	 * @param mode The current mode as Mode_Xxxxx
	 */
	public void setMode(int mode);

	/**
	 * This value determines how the hardware should activate depending on activity.
	 *
	 * @param state The current activity
	 */
	public void setActivity(int state);

	/** 
	 * This value determines the location source.
	 * 
	 * @param source The GPS source to use as Source_Xxxx
	 */
	public void setSource(int source);

	/** 
	 * This value determines the priority of the location updates.
	 *
	 * @param priority The priority as Priority_Xxxx
	 */
	public void setPriority(int priority);

	/** 
	 * This value determines whether the hardware can pause location changes automatically.
	 * 
	 * @param enabled True for auto pause
	 */
	void setAutoPauseEnabled(boolean enabled);

	/**
	 * This value determines whether location updates should rely on significant change.
	 *
	 * @param enable True to enable significant location change monitoring
	 */
	public void setSignificantLocationChangeMonitoringEnabled(boolean enable);
}
