/*
 * Sends pairing-code claims to the server while started, and turns pairing outcomes into events of
 * type 17 for registered listeners. A CommonSink created in the constructor handles listener
 * registration, per-key context storage and event dispatch. start stores the briroto instance used
 * by claims and events; stop drops all listeners and clears it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class PairingManager implements GPairingManagerPrivate
{
    public boolean claimPairingCode(String code)
    {
        boolean result = false;

        // Returns false without sending a request when the manager is not started or the briroto
        // instance is not running.
        if (briroto != null && briroto.isStarted())
        {
            ClaimCodeRequest claimCodeRequest = new ClaimCodeRequest(Helpers.wrapThis(this), code);
            briroto.getServerPost().invokeEndpoint(claimCodeRequest, true);
            // True only means the request was handed to the server post; whether the claim
            // succeeds is not reported through this return value.
            result = true;
        }

        return result;
    }


    //========================================
    // GEventSink interface.
    //========================================
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // The sink receives the wrapped manager as the source, alongside the briroto instance and
        // the event's type, code and extra payload.
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }


    //========================================
    // GEventSinkListenable interface.
    //========================================
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }


    //========================================
    // GContextHolder interface.
    //========================================
    public void associateContext(long key, Object context)
    {
        sink.associateContext(key, context);
    }

    public void clearContext(long key)
    {
        sink.clearContext(key);
    }

    public Object getContext(long key)
    {
        return sink.getContext(key);
    }

    public boolean hasContext(long key)
    {
        return sink.hasContext(key);
    }

    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    public void deriveContext(GEventSink listener)
    {
        sink.deriveContext(listener);
    }


    //========================================
    // GPairingManagerPrivate interface.
    //========================================
    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
    }

    public void stop()
    {
        // Listeners are dropped before briroto is cleared, so no event reaches them after stop().
        sink.removeAllListeners();
        this.briroto = null;
    }

    public void getCodeSucceeded(String code)
    {
        // All four callbacks use type 17 and differ by code: 4 carries the received code, 8 and 2
        // carry the server error, 1 carries the email. After stop(), briroto is null here and is
        // passed on as such.
        this.eventsOccurred(briroto, 17, 4, code);
    }

    public void getCodeFailed(GServerError error)
    {
        this.eventsOccurred(briroto, 17, 8, error);
    }

    public void pairingSucceeded(String email)
    {
        this.eventsOccurred(briroto, 17, 1, email);
    }

    public void pairingFailed(GServerError error)
    {
        this.eventsOccurred(briroto, 17, 2, error);
    }


    //========================================
    // PairingManager implementation
    //========================================
    /**
     * Initializes a new instance of a PairingManager object.
     * @return  Newly instantiated PairingManager object.
     */
    public PairingManager()
    {
        // Created once and never reassigned, so every delegating method can use the sink without a
        // null check, and a start() after stop() reuses it.
        sink = new CommonSink(Helpers.staticString("PairingManager"));
    }


    //========================================
    // Data members
    //========================================
    private CommonSink sink;
    /**
     * Null until start() and again after stop(); claimPairingCode checks it before use, while the
     * event callbacks pass it on unchecked.
     */
    private GBrirotoPrivate briroto;
}
