/*
 * Keeps one current handoff provider and a table of config overrides keyed by provider type, and
 * passes every listener and context call to an internal CommonSink. start must come first, because
 * forceHandoffProvider refuses while no library object is held. stop drops the provider, the
 * listeners and the library object. The config table is not cleared by stop or by switching
 * providers, so an override set for a type stays until it is removed with a null config.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Holds the handoff provider in use (the service the location is handed to, such as a vehicle
 * link) and per-provider config overrides.
 */
class HandoffManagerImpl implements GHandoffManagerPrivate
{
    /**
     * The sink holds the listeners and contexts; eventsOccurred hands it this manager as the event
     * source.
     */
    private CommonSink _sink = new CommonSink(Helpers.staticString("HandoffManager"));
    private GBrirotoPrivate _briroto;
    private GHandoffProvider _provider;
    /**
     * Overrides keyed by provider type; filled by forceHandoffProvider or overrideProviderConfig
     * and read back through getProviderConfig.
     */
    private GHashtable<String, GPrimitive> _configs = new GHashtable<String, GPrimitive>();
    private boolean _active;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _provider = null;
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        _active = active;
    }

    public boolean isActive()
    {
        return _active;
    }

    @Override
    public GHandoffProvider getHandoffProvider()
    {
        return _provider;
    }

    /**
     * Switches to the named provider; false when the type is unknown or the library is stopped.
     * A config given here replaces any earlier override for that type.
     */
    @Override
    public boolean forceHandoffProvider(String providerType, GPrimitive config)
    {
        // Checked first because createProvider calls equals on the type.
        if ((null == _briroto) || Helpers.isEmpty(providerType))
        {
            return false;
        }
        GHandoffProvider provider = createProvider(providerType);
        if (null == provider)
        {
            return false;
        }
        // A null config keeps any earlier override for the type rather than removing it, unlike
        // overrideProviderConfig.
        if (null != config)
        {
            _configs.put(providerType, config);
        }
        // The current provider is replaced only once the new one exists, so an unknown type leaves
        // it in place.
        _provider = provider;
        return true;
    }

    @Override
    public boolean disableHandoffProvider()
    {
        // Returns whether a provider was set, so a second call in a row returns false.
        boolean had = (null != _provider);
        _provider = null;
        return had;
    }

    @Override
    public void overrideProviderConfig(String providerType, GPrimitive config)
    {
        if (Helpers.isEmpty(providerType))
        {
            return;
        }
        // A null config clears the override, so getProviderConfig then returns null for that type.
        if (null == config)
        {
            _configs.remove(providerType);
        }
        else
        {
            _configs.put(providerType, config);
        }
    }

    /**
     * The config override for the provider type, or null.
     */
    public GPrimitive getProviderConfig(String providerType)
    {
        return Helpers.isEmpty(providerType) ? null : _configs.get(providerType);
    }

    private static GHandoffProvider createProvider(String providerType)
    {
        // Only one provider type is recognised; any other string yields null and
        // forceHandoffProvider fails.
        if (providerType.equals(HandoffConstants.MOJIO_HANDOFF_PROVIDER()))
        {
            return new MojioProvider();
        }
        return null;
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        // The manager itself, through Helpers.wrapThis, is given to the sink as the event source.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
