package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Briroto service wrapper.
 * 
 * This class performs much higher level operations, such as starting and stopping the service.
 * 
 */
class ServiceWrapper implements GServiceWrapper
{
    private class TimeSetReceiver extends BroadcastReceiver
    {
        private Context context;
        private long lastWallTime = -1;
        private long lastElapsedTime = -1;
        
        /**
         * Compares how far wall time and elapsed time moved since the last check. For example,
         * wall time moving 600000 ms while elapsed time moves 60000 ms gives 540000, which is over
         * 300000, so that counts as a jump.
         */
        private boolean hasClockJumped()
        {
            long currentWallTime = System.currentTimeMillis();
            long currentElapsedTime = SystemClock.elapsedRealtime();
            
            long wallTimeDelta = Math.abs(currentWallTime - lastWallTime);
            long elapsedDelta = Math.abs(currentElapsedTime - lastElapsedTime);
            long deltaOfDeltas = Math.abs(wallTimeDelta - elapsedDelta);
            
            // Threshold of 5 minutes.
            boolean clockJumped = (deltaOfDeltas > (5 * 60 * 1000));
 
            // Always reset the baseline, regardless of result.
            lastWallTime = currentWallTime;
            lastElapsedTime = currentElapsedTime;

            return clockJumped;
        }
        
        public void register2(Context context)
        {
            this.context = context;
            
            // Record the baseline
            lastWallTime = System.currentTimeMillis();
            // The baseline is taken before registering so the first time-change event has
            // something to compare against.
            lastElapsedTime = SystemClock.elapsedRealtime();
            
            // Register for the time set event.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
            this.context.registerReceiver(this, filter);
        }
        
        public void unregister()
        {
            this.context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If a time-set event is requested, indicate this to our timekeeping code.
            String intentAction = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(intentAction))
            {
                // Before start and after stop, _briroto is null, so events are ignored then.
                if (BrirotoService.isTimeSynchronizationEnabled() && BrirotoService._briroto != null)
                {
                    // Check to see if the clock really jumped.
                    if (hasClockJumped())
                    {
                        // Runs only for a real jump, so small manual adjustments do not cause a
                        // post.
                        BrirotoService._briroto.getCorrectedTime().flushBiasSetFlag();
                        BrirotoService._briroto.getServerPost().doPost();
                    }
                }
            }
        }
    }

    // Our variables.
    private Context context;
    private ConnectivityListener connectivityListener;
    private TimeSetReceiver timeSetReceiver;

    /**
     * Stops Briroto Service.
     * 
     */
    private void stopBrirotoService()
    {
        Intent intent = new Intent(context, BrirotoService.class);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * Start Briroto Service.
     * 
     */
    private void startBrirotoService()
    {
        try
        {
            Intent intent = new Intent(context, BrirotoService.class);
            intent.setPackage(context.getPackageName());
            // startService can throw IllegalStateException when the app is not allowed to start a
            // background service. The failure is only logged.
            context.startService(intent);
        }
        catch (IllegalStateException ex)
        {
            Debug.log(4, "IllegalStateException: BrirotoService failed to start");
        }
    }

    // ------------------------------------------------------------------------
    // GServiceWrapper Interface.

    @Override
    public void enableXoANotifications(boolean enable)
    {
        BrirotoService.enableXoaNotifications(enable);
    }

    @Override
    public void setActive(boolean active)
    {
        // Passing false does nothing.
        if (active)
        {
            Debug.log(1, "ServiceWrapper.setActive() - calling local startService()");
            startBrirotoService();
        }
    }

    @Override
    public void start(GBriroto brirotoPublic)
    {
        GBrirotoPrivate briroto = (GBrirotoPrivate) brirotoPublic;
        
        // Save our reference to the context for later use.
        context = briroto.getContextHolder().getContext();
        
        // Hold on to a reference of Briroto for use in the service.
        BrirotoService._briroto = briroto;

        Debug.log(1, "ServiceWrapper.start() - calling local startService()");
        // _briroto is set just above so that the service can see it as soon as it starts.
        startBrirotoService();

        // Initialize our prepared notifications.
        BrirotoService.initializeNotifications();
        
        // Register for connectivity updates.
        connectivityListener = new ConnectivityListener();
        connectivityListener.start(context, briroto);
        
        // Register for time set events.
        timeSetReceiver = new TimeSetReceiver();
        timeSetReceiver.register2(context);
        
        if (Helpers.safeEquals(Platform.getPushType(), "google"))
        {
            FCM.register();
        }
        else if (Helpers.safeEquals(Platform.getPushType(), "kindleadm"))
        {
            // Any Throwable is caught, including a missing ADM class at runtime, so push setup
            // never stops start.
            try
            {
                ADMWrapper admWrapper = new ADMWrapper();
                admWrapper.register(context);
            }
            catch (Throwable ex)
            {
                // Problematic or doesn't exist.
            }
        }
    }

    @Override
    public void stop()
    {
        // Unregister for time set events.
        if (timeSetReceiver != null)
        {
            // The receivers are removed before _briroto is cleared.
            timeSetReceiver.unregister();
            timeSetReceiver = null;
        }
        
        // Stop our connectivity listener.
        if (connectivityListener != null)
        {
            connectivityListener.stop();
            connectivityListener = null;
        }
        
        // Very important to NULL out the instance of _briroto used by the service.
        BrirotoService._briroto = null;

        // Stop the service.
        Debug.log(1, "ServiceWrapper.stopService() - calling local stopService()");
        stopBrirotoService();
    }

    @Override
    public void updatePushAvailability()
    {
        int availability = Platform.getPushAvailability();
        // _briroto must be set by start first, otherwise this dereferences null.
        BrirotoService._briroto.getNetworkManagerPrivate().updatePushAvailability(availability);
    }
}
