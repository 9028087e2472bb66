/*
 * Satisfies the GHandoffManager interface without keeping any state. Listener and context calls
 * are ignored, events are dropped, provider changes have no effect, and every query answers false
 * or null. ProxyBriroto creates one instance in start() and hands it out through
 * getHandoffManager().
 */
package com.briroto.android.briroto.glympseproxy;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

import java.util.Enumeration;

public class ProxyHandoffManager implements GHandoffManager
{
    /**
     * Registration is not recorded, so getListeners() still gives null afterward and
     * removeListener() reports false for the same listener.
     */
    @Override
    public boolean addListener(GEventListener listener) {
        return false;
    }

    @Override
    public void associateContext(long id, Object context) {

    }

    @Override
    public void clearContext(long id) {

    }

    @Override
    public void deriveContext(GEventSink contextOwner) {

    }

    @Override
    public boolean disableHandoffProvider() {
        return false;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail0, Object detail1) {

    }

    @Override
    public boolean forceHandoffProvider(String providerType, GPrimitive config) {
        return false;
    }

    @Override
    public Object getContext(long id) {
        return null;
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return null;
    }

    @Override
    public GHandoffProvider getHandoffProvider() {
        return null;
    }


    @Override
    public GArray<GEventListener> getListeners() {
        return null;
    }

    @Override
    public boolean hasContext(long id) {
        return false;
    }

    @Override
    public void overrideProviderConfig(String providerType, GPrimitive config) {

    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return false;
    }
}
