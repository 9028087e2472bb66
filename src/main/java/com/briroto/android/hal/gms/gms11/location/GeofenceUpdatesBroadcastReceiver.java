/*
 * Relays geofence transition broadcasts into the app's local broadcast bus. An intent with the
 * receive action is wrapped whole as the EXTRA_INTENT extra of a new intent with the process
 * action. That new intent is sent through LocalBroadcastManager, so receivers inside the process
 * that are registered for the process action can handle it.
 */
package com.briroto.android.hal.gms.gms11.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GeofenceUpdatesBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_UPDATES = "com.briroto.android.hal.gms.geofence.action.PROCESS_UPDATES";
    public static final String ACTION_RECEIVE_UPDATES = "com.briroto.android.hal.gms.geofence.action.RECEIVE_UPDATES";

    public GeofenceUpdatesBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents with other actions are ignored.
        if (intent != null && ACTION_RECEIVE_UPDATES.equals(intent.getAction())) {
            Log.d("geofence", "GeofenceUpdatesBroadcastReceiver onReceive");
            Intent localIntent = new Intent(ACTION_PROCESS_UPDATES);
            localIntent.putExtra(Intent.EXTRA_INTENT, intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }
}
