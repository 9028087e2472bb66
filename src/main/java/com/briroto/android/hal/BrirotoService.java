package com.briroto.android.hal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Background service that keeps the process alive while a Briroto instance is started. The
 * started instance is shared through _briroto, so BrirotoFactory hands out the same one.
 */
public class BrirotoService extends Service
{
    public static final String NOTIFICATION_CHANNEL_ID = "com.briroto.android.notifications";

    /**
     * Set by ServiceWrapper.start and cleared by ServiceWrapper.stop.
     */
    public static volatile GBrirotoPrivate _briroto = null;

    /**
     * These fields are volatile, so a change made on one thread is seen by the others without
     * locking.
     */
    private static volatile boolean _xoaNotificationsEnabled = false;
    private static volatile boolean _timeSynchronizationEnabled = true;

    /**
     * Expire-on-arrival notifications on or off.
     */
    public static void enableXoaNotifications(boolean enable)
    {
        _xoaNotificationsEnabled = enable;
    }

    public static boolean isXoaNotificationsEnabled()
    {
        return _xoaNotificationsEnabled;
    }

    /**
     * Whether a wall clock change makes the service resync the server time.
     */
    public static boolean isTimeSynchronizationEnabled()
    {
        return _timeSynchronizationEnabled;
    }

    public static void setTimeSynchronizationEnabled(boolean enable)
    {
        _timeSynchronizationEnabled = enable;
    }

    /**
     * Creates the notification channel the SDK posts its notifications on (Android 8 and later).
     */
    public static void initializeNotifications()
    {
        Context context = HalContext.getAppContext();
        // Notification channels exist only from API 26, and without an app context nothing can be
        // created.
        if ((null == context) || (Build.VERSION.SDK_INT < 26))
        {
            return;
        }
        try
        {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only once, so an existing channel keeps the name and
            // importance it already has.
            if ((null != manager) && (null == manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)))
            {
                CharSequence name = Platform.getAppName(context);
                // The channel id is used as the channel's name when the app name is unknown.
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    (null == name) ? NOTIFICATION_CHANNEL_ID : name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without a started instance there is nothing to keep alive.
        if (null == _briroto)
        {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to restart the service after killing it. The restart
        // arrives here and the service stops itself if no instance is set by then.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }
}
