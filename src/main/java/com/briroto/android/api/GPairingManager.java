package com.briroto.android.api;

/**
 * Pairing of this device with an account by a code.
 */
public interface GPairingManager extends GEventSink
{
    public boolean claimPairingCode(String code);
}
