/*
 * Private side of the pairing manager: lifecycle plus two success/failure result pairs, one for
 * getting a code and one for pairing.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.api.GServerError;

/**
 * Library side of the pairing manager: lifecycle and request results.
 */
public interface GPairingManagerPrivate extends GPairingManager, GEventSink
{
    void start(GBrirotoPrivate briroto);
    void stop();
    /**
     * Success yields the code string; the pairing success below yields an email instead.
     */
    void getCodeSucceeded(String code);
    void getCodeFailed(GServerError error);
    void pairingSucceeded(String email);
    void pairingFailed(GServerError error);
}
