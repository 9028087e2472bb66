package com.briroto.android.briroto;

import com.briroto.android.briroto.automode.AutoMainActivity;
import com.briroto.android.briroto.ipc.IpcProvider;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the car-mode app as its host does, under Robolectric: the phone app (its IPC service
 * stand-in) is installed and bound for the IPC intent, then AutoMainActivity is launched and what
 * its screen shows is printed. The phone app's SDK talks to the server stand-in on loopback.
 * Not a test: run it with -Dtest=AutoLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLauncher
{
    @Test
    public void launch() throws Exception
    {
        BrirotoServer server = new BrirotoServer();
        server.start();
        // Installed before the activity is built, so its bind at launch finds the service.
        IpcProvider phoneApp = PhoneAppHost.installStandIn(server.getBaseUrl(), "auto-launcher");
        AutoMainActivity activity = Robolectric.buildActivity(AutoMainActivity.class).setup().get();
        // Signing in after the activity is up lets the printout show the screen the user reaches.
        // The result is not checked.
        PhoneAppHost.signIn(phoneApp);
        // A further second of looper time lets posted screen updates settle before printing.
        long settled = System.currentTimeMillis() + 1000;
        PhoneAppHost.waitFor(() -> System.currentTimeMillis() > settled);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        System.out.print(PhoneAppHost.describe(activity.findViewById(android.R.id.content)));
    }
}
