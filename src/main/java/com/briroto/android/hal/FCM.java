package com.briroto.android.hal;

import com.briroto.android.hal.gms.gms11.common.Task;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

import java.lang.reflect.Method;

/**
 * Firebase Cloud Messaging registration, reached by reflection so the app needs no link to
 * Firebase. The token is registered on the running Briroto instance as a "google" push token.
 */
public class FCM
{
    public static final String PUSH_TYPE = "google";

    public static void register()
    {
        try
        {
            // The class and both methods are looked up first. Without Firebase this ends in the
            // catch before anything runs.
            Class<?> messaging = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            Method getInstance = messaging.getMethod("getInstance");
            Method getToken = messaging.getMethod("getToken");
            // If Task can't be set up, no token is requested.
            if (!Task.init())
            {
                return;
            }

            // getInstance is static, so it is invoked with a null receiver.
            Object instance = getInstance.invoke(null);
            new Task(getToken.invoke(instance)).addOnCompleteListener(new Task.OnCompleteListener()
            {
                @Override
                public void onComplete(Task task)
                {
                    // A null from isSuccessful counts as failure.
                    if (!Boolean.TRUE.equals(task.isSuccessful()))
                    {
                        Debug.log(4, "[FCM] Token request failed");
                        return;
                    }
                    Object token = task.getResult();
                    // Results that are not strings are dropped.
                    if (token instanceof String)
                    {
                        tokenReceived((String)token);
                    }
                }
            });
        }
        catch (Throwable t)
        {
            // Firebase is not part of this app.
        }
    }

    /**
     * Passes a new token (also from the app's messaging service onNewToken) to the running
     * instance.
     */
    public static void tokenReceived(String token)
    {
        // A token that arrives while no instance is running is dropped, not kept.
        GBrirotoPrivate briroto = BrirotoService._briroto;
        // Tokens that Helpers.isEmpty rejects are not registered.
        if ((null != briroto) && !Helpers.isEmpty(token))
        {
            briroto.registerDeviceToken(PUSH_TYPE, token);
        }
    }
}
