package com.briroto.android.api;

/**
 * A card object carrying a point of interest.
 */
public interface GCardObjectPoi extends GCardObject
{
}
