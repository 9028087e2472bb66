/*
 * Turns Play services activity recognition into callbacks for GActivityListener objects. The first
 * registerUpdates creates a client, registers this object as receiver for a private broadcast
 * action and connects; updates are requested when onConnected fires, or at once for later
 * listeners once connected. Play services then sends results as broadcasts that onReceive decodes
 * and fans out. Removing the last listener cancels updates, disconnects, drops the client and
 * unregisters the receiver, so the next registration starts over.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.briroto.android.hal.gms.common.ConnectionResult;
import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.location.ActivityRecognitionResult;
import com.briroto.android.hal.gms.location.DetectedActivity;
import com.briroto.android.lib.Debug;

/**
 * Activity recognition through Play services. Updates come back as broadcasts to a receiver
 * registered here and go to every registered listener on the main thread.
 */
class ActivityProvider extends BroadcastReceiver
    implements GActivityProvider, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    /**
     * Action shared by the receiver's filter and the pending intent that carries results.
     */
    private static final String ACTION = "com.briroto.android.hal.activity.UPDATES";

    public ActivityProvider(Context context)
    {
        _context = context;
        _listeners = new GVector<GActivityListener>();
    }

    @Override
    public boolean isSupported()
    {
        GooglePlayServicesUtil.init();
        return GooglePlayServicesUtil.isActivityRecognitionSupported(_context);
    }

    @Override
    public void registerUpdates(GActivityListener listener, long intervalMillis)
    {
        // Null and duplicate listeners are ignored, so each listener is called once per result.
        if ((null == listener) || _listeners.contains(listener))
        {
            return;
        }
        _listeners.addElement(listener);
        // The latest caller's interval replaces the earlier one and is used by the next request.
        _interval = intervalMillis;
        if (null != _client)
        {
            // While still connecting nothing is sent here; onConnected makes the request once the
            // link is up.
            if (_connected)
            {
                _client.requestActivityUpdates(_interval, getPendingIntent());
            }
            return;
        }

        _client = GooglePlayServicesUtil.createActivityRecognitionClient(_context, this, this);
        // Without a client the listener stays listed but receives nothing; the next
        // registerUpdates tries to create one again.
        if (null == _client)
        {
            return;
        }
        // The receiver is registered before connecting, so it is already listening when updates
        // get requested.
        registerReceiver();
        _client.connect();
    }

    @Override
    public void removeUpdates(GActivityListener listener)
    {
        _listeners.removeElement(listener);
        // Teardown happens only when the last listener is gone.
        if (!_listeners.isEmpty() || (null == _client))
        {
            return;
        }
        if (_connected)
        {
            // Updates are cancelled only over a live connection; otherwise the client is just
            // disconnected.
            _client.removeActivityUpdates(getPendingIntent());
        }
        _client.disconnect();
        _client = null;
        _connected = false;
        unregisterReceiver();
    }

    // GooglePlayServicesClient.ConnectionCallbacks

    @Override
    public void onConnected(Bundle connectionHint)
    {
        _connected = true;
        // Covers listeners that registered while the connection was still being made.
        if ((null != _client) && !_listeners.isEmpty())
        {
            _client.requestActivityUpdates(_interval, getPendingIntent());
        }
    }

    @Override
    public void onDisconnected()
    {
        _connected = false;
    }

    @Override
    public void onNetworkLost()
    {
        _connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Debug.log(4, "[ActivityProvider] Connection failed: " + result.getErrorCode());
        _connected = false;
    }

    // BroadcastReceiver

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ActivityRecognitionResult.hasResult(intent))
        {
            return;
        }
        Object activity = ActivityRecognitionResult.getMostProbableActivity(intent);
        if (null == activity)
        {
            return;
        }
        // The Play services type is mapped to the SDK's own activity codes before listeners see
        // it.
        int type = DetectedActivity.toActivity(DetectedActivity.getType(activity));
        int confidence = DetectedActivity.getConfidence(activity);

        // Copy, as a listener may remove itself while being called.
        GVector<GActivityListener> listeners = _listeners.clone();
        for (int ii = 0; ii < listeners.length(); ++ii)
        {
            listeners.at(ii).activityRecognized(type, confidence);
        }
    }

    private PendingIntent getPendingIntent()
    {
        if (null == _pendingIntent)
        {
            Intent intent = new Intent(ACTION);
            // Naming the package keeps the broadcast inside this app.
            intent.setPackage(_context.getPackageName());
            // Mutable, so Play services can add the result extras.
            _pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return _pendingIntent;
    }

    private void registerReceiver()
    {
        if (_registered)
        {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION);
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // send to it.
        if (Build.VERSION.SDK_INT >= 33)
        {
            _context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            _context.registerReceiver(this, filter);
        }
        _registered = true;
    }

    private void unregisterReceiver()
    {
        if (_registered)
        {
            // Cleared first so a failing unregister is not attempted again.
            _registered = false;
            try
            {
                _context.unregisterReceiver(this);
            }
            catch (Throwable t)
            {
            }
        }
    }

    private Context _context;
    private GVector<GActivityListener> _listeners;
    private ActivityRecognitionClient _client;
    /**
     * Built once and reused, so the update request and its removal refer to the same pending
     * intent.
     */
    private PendingIntent _pendingIntent;
    private long _interval;
    /**
     * Requests are sent only while this is true.
     */
    private boolean _connected;
    private boolean _registered;
}
