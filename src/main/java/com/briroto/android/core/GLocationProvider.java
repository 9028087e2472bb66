package com.briroto.android.core;

/**
 * Providers report to the single listener set through setLocationListener. A profile can be
 * applied whether or not the provider is started.
 */
public interface GLocationProvider extends GCommon {
	/**
 	 * A provider listener can be attached to receive event notifications from the provider.
 	 *
 	 * @param listener The location listener
 	 */
	public void setLocationListener(GLocationListener listener);

	/**
 	 * Starts the provider.
 	 */
	public void start();

	/**
	 * Stops the provider.
	 */
	public void stop();

	/**
	 * Applies a new profile to the location provider.
	 *
	 * @param profile Profile to apply to the provider
	 */
	public void applyProfile(GLocationProfile profile);

	/**
	 * Obtains the last known location from the location provider.
	 *
	 * @return Last known location for this location provider
	 */
	public GLocation getLastKnownLocation();

	/**
	 * Determines whether the location provider is currently started or otherwise running.
	 *
	 * @return True if the provider is started/running
	 */
	public boolean isStarted();

	/**
	 * Determines whether the location services are enabled on device
	 *
	 * @return True if services are enabled
	 */
	public boolean isLocationServicesEnabled();

	/**
	 * Determines whether the location permission is granted.
	 *
	 * @return Location permission state
	 */
	public int getLocationPermission();

	/**
	 * Gets the location accuracy authorization.
	 *
	 * @return Location accuracy auth
	 */
	public int getLocationAccuracyAuth();
}
