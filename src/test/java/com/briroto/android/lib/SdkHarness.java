package com.briroto.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.hal.BrirotoService;
import com.briroto.server.BrirotoServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a server stand-in on loopback and a GBriroto made by BrirotoFactory against it,
 * with the main looper run while waiting for the SDK's answers.
 */
public class SdkHarness
{
    public static final String API_KEY = "test-key";

    public final BrirotoServer server = new BrirotoServer();
    /**
     * Filled by the listener in create, as "code/mask".
     */
    public final List<String> events = new ArrayList<String>();
    public GBriroto briroto;

    public SdkHarness() throws Exception
    {
        server.start();
    }

    /** Creates the GBriroto for the stand-in and records every library event as "code/mask". */
    public GBriroto create()
    {
        briroto = BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.getBaseUrl(), API_KEY);
        briroto.addListener(new GEventListener() {
            @Override
            public void eventsOccurred(GBriroto source, int code, int mask, Object target)
            {
                events.add(code + "/" + mask);
            }
        });
        return briroto;
    }

    /** Creates and starts the GBriroto, then waits until it is signed in. */
    public GBriroto startSignedIn()
    {
        create().start();
        // Fails with the events seen so far, to show where sign-in stopped.
        if (!waitFor(() -> null != briroto.getAccessToken()))
        {
            throw new AssertionError("not signed in; events " + events);
        }
        return briroto;
    }

    /** Runs the main looper (and its clock) until the condition holds; false after 5 s. */
    public static boolean waitFor(BooleanSupplier condition)
    {
        return waitFor(condition, Duration.ofMillis(20), 5000);
    }

    /** As waitFor, with the looper's clock moving on by the step each round (for retries after long delays). */
    public static boolean waitFor(BooleanSupplier condition, Duration step)
    {
        return waitFor(condition, step, 5000);
    }

    /** Runs the main looper for a moment, for checks that nothing happens. */
    public static void settle()
    {
        // The condition is never true, so this always runs the full 300 ms and moves the looper
        // clock 20 ms per round.
        waitFor(() -> false, Duration.ofMillis(20), 300);
    }

    /** Moves the main looper's clock on by the time, running what falls due. */
    public static void advance(Duration time)
    {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static boolean waitFor(BooleanSupplier condition, Duration step, long timeoutMs)
    {
        // The limit is wall-clock time, not looper time. With 1 s steps the looper clock can move
        // on for minutes within 5 s.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            // The clock moves before each check, so tasks that fall due run before the condition
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean())
            {
                return true;
            }
            try
            {
                // The short sleep lets HTTP worker threads answer between rounds.
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check, so a condition met during the final sleep still counts.
        return condition.getAsBoolean();
    }

    public void close()
    {
        if (null != briroto)
        {
            briroto.stop();
            // Runs what stop posted to the main looper before the server goes away.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cleared so the next test starts with no service instance; SdkAccountTest checks that it
        // is null.
        BrirotoService._briroto = null;
        server.stop();
    }
}
