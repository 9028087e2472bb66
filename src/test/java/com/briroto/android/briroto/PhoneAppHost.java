package com.briroto.android.briroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.ipc.IpcProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a car-mode start: the phone app's package is installed and its IPC service
 * (the stand-in) is what binding the app's IPC intent reaches.
 */
public class PhoneAppHost
{
    public static final String PACKAGE = "com.briroto.android.briroto";

    /**
     * Holds the service from the last installStandIn so that stopStandIn can destroy it.
     */
    private static ServiceController<IpcProvider> _standIn;

    /**
     * Installs the phone app with its IPC service and makes the app's bind reach the given binder.
     */
    public static void install(IBinder binder)
    {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // The package must be known before a service can be added to it and resolved for the IPC
        // action.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(PACKAGE, IpcProvider.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(IpcProvider.ACTION));
        // Binds matching this intent, action and package both, get the given binder back.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IpcProvider.ACTION).setPackage(PACKAGE), component, binder);
        // No DrabeFen app on this phone.
        shadowOf(app).declareActionUnbindable("com.drabefen.android.service.BIND");
    }

    /**
     * Creates the phone app's IPC service against the SDK server at baseUrl, installs it as above
     * and returns it.
     */
    public static IpcProvider installStandIn(String baseUrl, String apiKey)
    {
        Intent intent = new Intent(IpcProvider.ACTION).setPackage(PACKAGE)
                .putExtra(IpcProvider.EXTRA_BASE_URL, baseUrl).putExtra(IpcProvider.EXTRA_API_KEY, apiKey);
        // The same intent, carrying the server URL and key, is used both to create the service and
        // to bind it.
        _standIn = Robolectric.buildService(IpcProvider.class, intent).create();
        install(_standIn.get().onBind(intent));
        return _standIn.get();
    }

    /**
     * Destroys the stand-in made by installStandIn, which stops the phone app's GBriroto.
     */
    public static void stopStandIn()
    {
        // Does nothing when no service was made or it was already destroyed, so every tearDown may
        // call it.
        if (null != _standIn)
        {
            _standIn.destroy();
            _standIn = null;
        }
    }

    /**
     * Waits until the phone app's SDK is signed in at the server, then gives the consent its user
     * gave when setting the phone app up; true when both are done.
     */
    public static boolean signIn(IpcProvider phoneApp)
    {
        GBriroto briroto = phoneApp.getBriroto();
        // Consent is granted only once a token exists. If no token comes within 5 s, no consent is
        // attempted.
        if (!waitFor(() -> null != briroto.getAccessToken()))
        {
            return false;
        }
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        return waitFor(() -> briroto.getConsentManager().hasConsent());
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; false after 5 s.
     */
    public static boolean waitFor(BooleanSupplier condition)
    {
        // The 5 s bound is wall time. The looper's clock moves 20 ms each round on top of it, so
        // delayed posts run too.
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked first, so one that already holds returns true without running
        // the looper.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return true;
    }

    /**
     * The texts of the shown views under root, one a line, indented by depth.
     */
    public static String describe(View root)
    {
        StringBuilder sb = new StringBuilder();
        describe(root, 0, sb);
        return sb.toString();
    }

    private static void describe(View view, int depth, StringBuilder sb)
    {
        // A hidden view is skipped together with all its children.
        if (View.VISIBLE != view.getVisibility())
        {
            return;
        }
        // Empty texts print nothing, so the output holds only what can be read.
        if (view instanceof TextView && ((TextView)view).getText().length() > 0)
        {
            // Two spaces per level, so the root's direct children are indented once.
            sb.append("  ".repeat(depth)).append(((TextView)view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                describe(((ViewGroup)view).getChildAt(i), depth + 1, sb);
            }
        }
    }
}
