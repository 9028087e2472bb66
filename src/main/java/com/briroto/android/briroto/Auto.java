package com.briroto.android.briroto;

import android.graphics.Typeface;
import android.os.RemoteException;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.glympseproxy.ProxyBriroto;
import com.briroto.android.briroto.partners.ExtensionRegistry;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.briroto.partners.drabefen.DrabeFenServiceConnection;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GExtensionManager;
import com.briroto.android.lib.LibFactory;

import java.lang.reflect.Field;

/**
 * The car-mode Application: holds the app's GBriroto (a ProxyBriroto fed over RPC by the phone
 * app), spreads app events to its listeners, and keeps the state screens hand to each other.
 */
public class Auto extends G implements MySpinServerSDK.ConnectionStateListener
{
    private static final String FONT_ASSET = "Roboto-Regular.ttf";

    private static Typeface _appTypeface;
    private static Typeface _appTypefaceBold;

    public GUserTicket _pendingInvite;
    public GUserTicket _pendingRequest;
    public GTicket _selectedHistoryTicket;

    private ProxyBriroto _briroto;
    private GExtensionManager _extensionManager;
    private DrabeFenServiceConnection _drabeFenConnection;
    private boolean _started;

    public static Auto get()
    {
        // The result is null before the Application's onCreate has run, and the cast throws if the
        // running Application is not an Auto.
        return (Auto)G.get();
    }

    @Override
    public void onCreate()
    {
        // This must come first: G.onCreate records this instance, so code below that calls
        // Auto.get() already gets it.
        super.onCreate();
        Localization.initialize();
        // The proxy is created here but only runs once start() is called.
        _briroto = new ProxyBriroto(this);
        _extensionManager = LibFactory.createExtensionManager();
        ExtensionRegistry.registerExtensions(this, _extensionManager);
        BoschUtils.registerApplication(this, this);
        BoschUtils.checkAutoMode(this);
    }

    @Override
    public void onConnectionStateChanged(boolean connected)
    {
        // Car mode is re-checked on every mySpin connection change, as it is at start-up.
        BoschUtils.checkAutoMode(this);
    }

    /**
     * Starts the proxy and the extensions; a second call while started does nothing.
     */
    public void start()
    {
        if (_started)
        {
            return;
        }
        _started = true;
        // The proxy starts before the extensions, which are handed the proxy. stop() runs these
        // steps in reverse order.
        _briroto.start();
        _extensionManager.start(_briroto);
    }

    public void stop()
    {
        if (!_started)
        {
            return;
        }
        _started = false;
        _extensionManager.stop();
        _briroto.stop();
    }

    @Override
    public GBriroto getBriroto()
    {
        return _briroto;
    }

    public GBrirotoPrivate getMagicalBrirotoObject()
    {
        // This is the same object as getBriroto(), typed for the private API.
        return _briroto;
    }

    public GUser getSelf()
    {
        // The user is read through the proxy on every call and is never cached here.
        return _briroto.getUserManager().getSelf();
    }

    /**
     * Hands an app event to every listener of the app's GBriroto.
     */
    public void spreadEvent(int type, int code, Object data)
    {
        // The proxy is both the source and the sender of the event.
        _briroto.eventsOccurred(_briroto, type, code, data);
    }

    public void setDrabeFenServiceConnection(DrabeFenServiceConnection connection)
    {
        _drabeFenConnection = connection;
    }

    /**
     * Whether the DrabeFen head unit has a session open.
     */
    public boolean getDrabeFenConnectionStatus()
    {
        try
        {
            // Each null check guards the call after it, so a missing connection or a missing
            // manager counts as no session.
            return null != _drabeFenConnection && null != _drabeFenConnection.getConnectionManager()
                    && _drabeFenConnection.getConnectionManager().isDrabeFenSessionEstablished();
        }
        catch (RemoteException e)
        {
            // A dead remote service also counts as no session.
            return false;
        }
    }

    public static Typeface getAppTypeface()
    {
        if (null == _appTypeface)
        {
            // The font is loaded once and kept for the process. Loading it needs the Application
            // to exist, because get() is used.
            _appTypeface = Typeface.createFromAsset(get().getAssets(), FONT_ASSET);
        }
        return _appTypeface;
    }

    public static Typeface getAppTypefaceBold()
    {
        if (null == _appTypefaceBold)
        {
            // The bold face is derived from the regular asset font, so that font is loaded first
            // if needed.
            _appTypefaceBold = Typeface.create(getAppTypeface(), Typeface.BOLD);
        }
        return _appTypefaceBold;
    }

    /**
     * Replaces one of Typeface's static default families (DEFAULT, SANS_SERIF ...) so text drawn
     * with it uses the given typeface; a platform that refuses the change keeps its own.
     */
    public static void replaceFont(String field, Typeface typeface)
    {
        try
        {
            Field f = Typeface.class.getDeclaredField(field);
            f.setAccessible(true);
            // The target is null because the field is static.
            f.set(null, typeface);
        }
        catch (Exception e)
        {
        }
    }
}
