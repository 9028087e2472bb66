package com.briroto.android.api;

/**
 * A card object carrying an invite code.
 */
public interface GCardObjectInvite extends GCardObject
{
}
