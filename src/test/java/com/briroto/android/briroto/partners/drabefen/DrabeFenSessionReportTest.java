/*
 * Maps the DrabeFen bind intent to an in-process CommonAPIService's binder in the shadow
 * application, so Auto.start reaches that service. The first test listens on the Briroto object
 * for DrabeFen events carrying the connection-changed bit. It checks the reported values and
 * getDrabeFenConnectionStatus as the service opens and closes a session. It then checks that stop
 * unregisters every listener, removes the started application and unbinds exactly one connection.
 * The second test checks that a start after a stop registers the app with the service again.
 */
package com.briroto.android.briroto.partners.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.briroto.android.briroto.Auto;
import com.drabefen.android.service.CommonAPIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app started with the head unit's DrabeFen service present: the session state reaches the
 * app as event 301 and through Auto.getDrabeFenConnectionStatus.
 */
@RunWith(RobolectricTestRunner.class)
public class DrabeFenSessionReportTest
{
    @Test
    public void sessionOpenedAndClosedIsReportedToTheApp()
    {
        Auto auto = (Auto)RuntimeEnvironment.getApplication();
        CommonAPIService service = new CommonAPIService();
        // Robolectric hands this binder to a bindService whose intent matches this action and
        // package.
        shadowOf(auto).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drabefen.android.service.BIND").setPackage("com.drabefen.android.app"),
                new ComponentName("com.drabefen.android.app", CommonAPIService.class.getName()), service.getBinder());

        // Collects the data of each matching event in the order it was reported.
        final List<Object> reported = new ArrayList<Object>();
        auto.start();
        // The listener is added before the looper is idled, so the first state report, made once
        // the bind completes, is still caught.
        auto.getBriroto().addListener((briroto, type, code, data) -> {
            // code is a bit set: the mask accepts any code that carries the connection-changed bit
            // among others.
            if (MLE.DRABEFEN_LISTENER == type && 0 != (code & MLE.DRABEFEN_CONNECTION_CHANGED))
            {
                reported.add(data);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // bound: the app registered with the service and reported the state it found
        assertEquals(Integer.valueOf(1), service.getStartedApplications().get(auto.getPackageName()));
        assertEquals(1, service.getConnectionListenerCount());
        // The first report is the state found on binding: no session yet, so false.
        assertEquals(Arrays.<Object>asList(false), reported);
        assertFalse(auto.getDrabeFenConnectionStatus());

        // No idle is needed: the report arrives within openSession's call.
        service.openSession();
        assertEquals(Arrays.<Object>asList(false, true), reported);
        assertTrue(auto.getDrabeFenConnectionStatus());

        service.closeSession();
        assertEquals(Arrays.<Object>asList(false, true, false), reported);
        assertFalse(auto.getDrabeFenConnectionStatus());

        // stopping the app leaves the service: listeners unregistered, application stopped, unbound
        auto.stop();
        assertEquals(0, service.getConnectionListenerCount());
        assertEquals(0, service.getEventMappingListenerCount());
        assertTrue(service.getStartedApplications().isEmpty());
        // Exactly one connection was unbound by stop.
        assertEquals(1, shadowOf(auto).getUnboundServiceConnections().size());
    }

    @Test
    public void appStartedAgainAfterStopBindsTheServiceAgain()
    {
        Auto auto = (Auto)RuntimeEnvironment.getApplication();
        CommonAPIService service = new CommonAPIService();
        shadowOf(auto).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drabefen.android.service.BIND").setPackage("com.drabefen.android.app"),
                new ComponentName("com.drabefen.android.app", CommonAPIService.class.getName()), service.getBinder());

        auto.start();
        shadowOf(Looper.getMainLooper()).idle();
        auto.stop();
        // Stop removed the app from the service's started applications.
        assertTrue(service.getStartedApplications().isEmpty());

        // the car app comes back: it registers with the service again
        auto.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is 1, not 2, after the restart: the earlier registration was removed by stop.
        assertEquals(Integer.valueOf(1), service.getStartedApplications().get(auto.getPackageName()));
        assertEquals(1, service.getConnectionListenerCount());
    }
}
