package com.briroto.android.api;

/**
 * Base of the application constants object (briroto.platform.GC); the SDK adds none of its own.
 */
public class GC
{
}
