package com.briroto.android.hal;

/**
 * Thrown when the SDK is set up wrongly.
 */
public class BrirotoException extends RuntimeException {
	public BrirotoException(String message) {
		// The exception is unchecked, so callers are not forced to catch it.
		super(message);
	}
}
