/*
 * Receives the location-update broadcasts from the system and forwards each one in-process through
 * LocalBroadcastManager.
 */
package com.briroto.android.hal.gms.gms11.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Target of the location update PendingIntent. Relays each update in-process as PROCESS_UPDATES,
 * carrying the original intent as EXTRA_INTENT, to LocationUpdatesLocalReceiver.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_UPDATES = "com.briroto.android.hal.gms.location.action.RECEIVE_UPDATES";
    public static final String ACTION_PROCESS_UPDATES = "com.briroto.android.hal.gms.location.action.PROCESS_UPDATES";

    public LocationUpdatesBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and every other action are dropped.
        if (intent != null && ACTION_RECEIVE_UPDATES.equals(intent.getAction())) {
            Intent localIntent = new Intent(ACTION_PROCESS_UPDATES);
            // The whole original intent is attached, so the local receiver can extract the
            // location result from it.
            localIntent.putExtra(Intent.EXTRA_INTENT, intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }
}
