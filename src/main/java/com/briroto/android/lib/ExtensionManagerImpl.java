/*
 * Manages a set of extensions, tracking which ones run and which have reported their link as up.
 * start and stop run every known extension with the library object, and setActive passes the
 * activity flag to all of them. As the listener, this object adds an extension to the active list
 * on activated and removes it on deactivated. An extension added while running starts at once and
 * gets the current flag; one removed while running is stopped.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * Runs the registered extensions while the library runs and keeps which of them have their link
 * up. Extensions added while running start at once.
 */
class ExtensionManagerImpl implements GExtensionManager, GExtensionListener
{
    private GVector<GExtension> _extensions = new GVector<GExtension>();
    /**
     * A subset of _extensions: activated ignores unknown extensions, while remove and stop clear
     * entries.
     */
    private GVector<GExtension> _active = new GVector<GExtension>();
    private GBriroto _briroto;
    private boolean _isActive;

    @Override
    public void add(GExtension extension)
    {
        if ((null == extension) || _extensions.contains(extension))
        {
            return;
        }
        _extensions.addElement(extension);
        if (null != _briroto)
        {
            // Only when running (library object set). Starting at once and then copying the
            // current flag makes a late extension match the ones started earlier.
            extension.start(_briroto, this);
            extension.setActive(_isActive);
        }
    }

    @Override
    public void remove(GExtension extension)
    {
        if (!_extensions.removeElement(extension))
        {
            return;
        }
        _active.removeElement(extension);
        if (null != _briroto)
        {
            // An extension removed while not running was never started, so it is not stopped.
            extension.stop();
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        // A second start without a stop in between does nothing, so no extension is started twice.
        if (null != _briroto)
        {
            return;
        }
        _briroto = briroto;
        for (GExtension extension : _extensions)
        {
            extension.start(briroto, this);
        }
    }

    @Override
    public void stop()
    {
        if (null == _briroto)
        {
            return;
        }
        for (GExtension extension : _extensions)
        {
            extension.stop();
        }
        // Stopped extensions are no longer active, so the list is cleared here instead of waiting
        // for deactivated calls.
        _active.removeAllElements();
        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        // Stored even when stopped, so extensions added later get the current flag.
        _isActive = active;
        for (GExtension extension : _extensions)
        {
            extension.setActive(active);
        }
    }

    @Override
    public GArray<GExtension> getExtensions()
    {
        return _extensions;
    }

    @Override
    public GArray<GExtension> getActiveExtensions()
    {
        return _active;
    }

    @Override
    public void activated(GExtension extension)
    {
        // Calls from extensions not in the list, and repeat calls, are ignored.
        if (_extensions.contains(extension) && !_active.contains(extension))
        {
            _active.addElement(extension);
        }
    }

    @Override
    public void deactivated(GExtension extension)
    {
        _active.removeElement(extension);
    }
}
