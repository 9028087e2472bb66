package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

/**
 * Process-wide list of running diagnostics managers, so code without a GBriroto at hand can
 * still log diagnostics.
 */
class DiagnosticsRegistry
{
    private static GVector<GDiagnosticsManager> _managers;

    /**
     * Repeated calls do nothing. register() calls it itself.
     */
    public static synchronized void init()
    {
        if (null == _managers)
        {
            _managers = new GVector<GDiagnosticsManager>();
        }
    }

    public static synchronized void register(GDiagnosticsManager manager)
    {
        init();
        // Null and already registered managers are ignored.
        if ((null != manager) && !_managers.contains(manager))
        {
            _managers.addElement(manager);
        }
    }

    public static synchronized void unregister(GDiagnosticsManager manager)
    {
        // Before any registration there is no list, and unregistering does nothing.
        if (null != _managers)
        {
            _managers.removeElement(manager);
        }
    }

    /**
     * The most recently registered manager, or null when none runs.
     */
    public static synchronized GDiagnosticsManager get()
    {
        return ((null == _managers) || _managers.isEmpty()) ? null : _managers.lastElement();
    }
}
