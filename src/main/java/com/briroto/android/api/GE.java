package com.briroto.android.api;

/**
 * Base of the application events object (briroto.platform.GE); the SDK adds none of its own.
 */
public class GE
{
}
