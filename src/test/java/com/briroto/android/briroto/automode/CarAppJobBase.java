package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.ipc.IpcProvider;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GFavoritesManagerPrivate;
import com.briroto.server.BrirotoServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A car-mode job's setting: the server stand-in, the phone app (its stand-in, signed in there)
 * and AutoMainActivity on its main menu.
 */
public abstract class CarAppJobBase
{
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server.
     */
    protected final BrirotoServer server = new BrirotoServer();
    protected IpcProvider phoneApp;
    protected ActivityController<AutoMainActivity> controller;
    protected AutoMainActivity activity;

    @Before
    public void startCarApp() throws Exception
    {
        server.start();
        phoneApp = PhoneAppHost.installStandIn(server.getBaseUrl(), "test-key");
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        activity = controller.get();
        // A failed sign-in fails the test during setup, before any test body runs.
        assertTrue(PhoneAppHost.signIn(phoneApp));
    }

    @After
    public void stopCarApp()
    {
        controller.pause().stop().destroy();
        PhoneAppHost.stopStandIn();
        // Runs what the stops posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        // The server is stopped last, once nothing that uses it is running.
        server.stop();
    }

    /**
     * The phone app's favourites become the given tickets.
     */
    protected void holdFavourites(GTicket... favourites)
    {
        // Collects one encoded entry per favourite; with no arguments an empty list is passed on.
        GPrimitive list = CoreFactory.createPrimitive(1);
        for (GTicket favourite : favourites)
        {
            // Each ticket writes itself into its own primitive, which is then appended to the
            // list.
            GPrimitive encoded = CoreFactory.createPrimitive(2);
            ((GPersistable)favourite).encode(encoded, 0);
            list.put(encoded);
        }
        ((GFavoritesManagerPrivate)phoneApp.getBriroto().getFavoritesManager()).updateFavorites(list, "1", System.currentTimeMillis());
    }

    protected View screen(String tag)
    {
        // Throws if no fragment has the tag. getView is null until the fragment's view exists.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected void click(View view)
    {
        // performClick would also fire on a hidden view, so this keeps tests from clicking what a
        // user could not see.
        assertTrue(view.isShown());
        view.performClick();
        // Runs the click's posted work before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view under root whose text is the given string, or null.
     */
    protected static View withText(View root, String text)
    {
        // A hidden view hides its whole subtree, so the search stops here.
        if (!root.isShown())
        {
            return null;
        }
        // The whole text must equal the string exactly, so "Bob" does not match "Bobby".
        if (root instanceof TextView && text.equals(((TextView)root).getText().toString()))
        {
            return root;
        }
        if (root instanceof ViewGroup)
        {
            // Depth-first in child order: the first matching view in layout order wins.
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
            {
                View found = withText(((ViewGroup)root).getChildAt(i), text);
                if (null != found)
                {
                    return found;
                }
            }
        }
        return null;
    }

    protected boolean shows(String tag)
    {
        // The checks short-circuit in this order, so screen is never called for a missing
        // fragment, which would throw.
        return PhoneAppHost.waitFor(() -> null != activity.getSupportFragmentManager().findFragmentByTag(tag)
                && null != screen(tag) && screen(tag).isShown());
    }
}
