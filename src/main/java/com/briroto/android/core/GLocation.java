/*
 * Location fix that adds integer coordinates, provider, altitude, speed, bearing, accuracies and
 * time to a point, with presence checks, bearing and distance to another point, and copying.
 */
package com.briroto.android.core;

/**
 * Location fix; the optional values report their presence through the has* methods.
 */
public interface GLocation extends GLatLng {
	/**
	 * Degrees times one million as an integer.
	 */
	public int getLatitudeE6();

	public int getLongitudeE6();

	public int getProvider();

	public float getAltitude();

	public float getSpeed();

	public float getBearing();

	public float getHAccuracy();

	public float getVAccuracy();

	public long getTime();

	public boolean hasProvider();

	public boolean hasAltitude();

	public boolean hasSpeed();

	public boolean hasBearing();

	public boolean hasHAccuracy();

	public boolean hasVAccuracy();

	public boolean hasTime();

	public float bearingTo(GLatLng dest);

	public float distanceTo(GLatLng dest);

	public GLocation clone();
}
