package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;

/**
 * Activity recognition client; results arrive as intents read with ActivityRecognitionResult.
 */
public abstract class ActivityRecognitionClient
{
    public abstract void connect();

    public abstract void disconnect();

    /**
     * Results are delivered to callbackIntent and are read with ActivityRecognitionResult.
     */
    public abstract void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent);

    /**
     * Stops the updates sent to callbackIntent.
     */
    public abstract void removeActivityUpdates(PendingIntent callbackIntent);
}
