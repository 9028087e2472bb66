package com.briroto.android.api;

/**
 * A trigger that fires at a time.
 */
public interface GChronoTrigger extends GTrigger
{
}
