/*
 * Caches the battery level and charger state read from the sticky battery broadcast and derives
 * one ok flag: ok when forced, plugged in, or at LOW_LEVEL percent or more. start reads the status
 * once without firing anything, while updateStatus re-reads and raises event (6, 1) on this
 * manager's sink only when ok flips. It also reports whether the app is exempt from battery
 * optimization, holds a timed partial wake lock on request and logs the level to diagnostics. All
 * Android access goes through the context of the instance set by start, so before start or after
 * stop reads are skipped and the old values stay.
 */
package com.briroto.android.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Tracks battery level and charging so posting can stop on a low battery. A forced state keeps
 * the battery counted as ok whatever the level.
 */
class BatteryManagerImpl implements GBatteryManagerPrivate
{
    /** Below this percentage, and not charging, the battery is not ok. */
    private static final int LOW_LEVEL = 15;
    /**
     * Timeout for each acquire in setKeepAwake, so the lock releases itself after 10000 ms even if
     * release is never called.
     */
    private static final long KEEP_AWAKE_MS = 10000;

    private CommonSink _sink = new CommonSink(Helpers.staticString("BatteryManager"));
    private GBrirotoPrivate _briroto;
    /**
     * Starts at 100 with _plugged false, so ok holds until a real reading arrives.
     */
    private int _level = 100;
    private boolean _plugged;
    /**
     * Nothing in this class clears the flag again once setBatteryForce sets it.
     */
    private boolean _force;
    private boolean _ok = true;
    private PowerManager.WakeLock _wakeLock;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        readStatus();
        _ok = computeOk();
    }

    @Override
    public void stop()
    {
        if ((null != _wakeLock) && _wakeLock.isHeld())
        {
            _wakeLock.release();
        }
        _wakeLock = null;
        _briroto = null;
    }

    @Override
    public boolean isBatteryOk()
    {
        return _ok;
    }

    @Override
    public boolean isBatteryLevelGood()
    {
        // The test is >=, so exactly 15% still counts as good, while 14% unplugged makes ok false.
        return _level >= LOW_LEVEL;
    }

    @Override
    public boolean isBatteryForce()
    {
        return _force;
    }

    @Override
    public void setBatteryForce()
    {
        // updateStatus then fires the change event if the battery had been counted low.
        _force = true;
        updateStatus();
    }

    @Override
    public boolean isBatteryOptimizationIgnored()
    {
        Context context = context();
        if (null == context)
        {
            return false;
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Android reports whether this package is on the optimization exemption list; a missing
        // context or PowerManager gives false.
        return (null != pm) && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Re-reads the battery and fires BATTERY_STATE_CHANGED when the ok state flips.
     */
    @Override
    public void updateStatus()
    {
        readStatus();
        boolean ok = computeOk();
        // Only transitions fire, so repeated calls in the same state raise nothing.
        if (ok != _ok)
        {
            _ok = ok;
            // Without an instance the flag still changes but no event goes out.
            if (null != _briroto)
            {
                eventsOccurred(_briroto, 6, 1, null);
            }
        }
    }

    /**
     * Holds a short partial wake lock so queued work can finish.
     */
    @Override
    public void setKeepAwake()
    {
        Context context = context();
        if (null == context)
        {
            return;
        }
        try
        {
            if (null == _wakeLock)
            {
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                if (null == pm)
                {
                    return;
                }
                _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Helpers.staticString("briroto:post"));
                // Not reference-counted, so repeated acquires do not stack up and a single release
                // frees the lock.
                _wakeLock.setReferenceCounted(false);
            }
            _wakeLock.acquire(KEEP_AWAKE_MS);
        }
        catch (SecurityException e)
        {
            // No wake lock permission: work runs without holding the CPU awake.
        }
    }

    @Override
    public void logBatteryEvent(GTicket ticket)
    {
        if (null == _briroto)
        {
            return;
        }
        readStatus();
        // The value is the percentage with a trailing + when plugged in, e.g. 80 on a charger
        // gives "80+".
        _briroto.getDiagnosticsManager().logEvent(ticket, Helpers.staticString("battery"),
            Helpers.staticString("level"), Helpers.toString(_level) + (_plugged ? Helpers.staticString("+") : Helpers.staticString("")));
    }

    private boolean computeOk()
    {
        // Force wins over everything, then a charger, then the level.
        return _force || _plugged || isBatteryLevelGood();
    }

    private Context context()
    {
        return (null == _briroto) ? null : _briroto.getContextHolder().getContext();
    }

    private void readStatus()
    {
        Context context = context();
        if (null == context)
        {
            return;
        }
        // A null receiver only fetches the last sticky ACTION_BATTERY_CHANGED intent and registers
        // nothing.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null == status)
        {
            return;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras (-1) or a zero scale keep the previous level; e.g. level 45 of scale 50
        // gives 45 * 100 / 50 = 90, with integer division truncating.
        if ((level >= 0) && (scale > 0))
        {
            _level = level * 100 / scale;
        }
        // Any nonzero plug type counts as plugged.
        _plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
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
        // Events carry this manager, through wrapThis, as the source that listeners see.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
