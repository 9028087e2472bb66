package com.briroto.android.hal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Class for sending SMS using messaging application on an Android device.
 * 
 */
class SmsProvider implements GSmsProvider
{

    // BroadcastReceiver subclass to handle sent intents
    private class SmsSentReceiver extends BroadcastReceiver
    {
        /**
         * Timeout task that fails the SMS when no SMS_SENT intent arrives in time.
         */
        private class SentTimeoutTask implements Runnable
        {
            /**
             * Runs when no sent result arrives within 10 seconds. It counts as one finished part
             * and reports failure with code 777.
             */
            public void run()
            {
                // No intent received - timeout.
                Debug.log(5, "SMS Timeout - No SMS_SENT intent received");

                // No more pending intents.
                pendingSmsCount--;

                // Accept requests on the SMS queue again.
                if (pendingSmsCount == 0)
                {
                    // The next queued message starts only when every part of the current one has
                    // finished or timed out.
                    sendNextQueued();
                }

                // Notify our listener.
                listener.complete(false, 777, "SMS Timeout - No SMS_SENT intent received", null);
                listener = null;

                // Remove our broadcast receiver for the appropriate SMS_SENT intent.
                unregisterSelf();
            }
        }

        // Construction.
        public SmsSentReceiver(GSmsListener listener, String action, String number, String body, int partIndex)
        {
            this.listener = listener;
            this.action = action;
            this.number = number;
            this.body = body;
            this.partIndex = partIndex;
            Debug.log(1, "SmsBroadcastReceiver.SmsBroadcastReceiver() - " + action);

            // Start a timer to receive the result or timeout.
            timeoutTask = new SentTimeoutTask();
            // Each part has its own timeout, which is cancelled in onReceive.
            handler.postDelayed(timeoutTask, 10000);

            // Register for the SMS_SENT action.
            if (_context != null)
            {
                registerAppReceiver(this, new IntentFilter(action));
            }
        }

        private void handleResult(Intent intent)
        {
            // Return our notification.
            boolean success = false;
            boolean failed = false;
            String error = null;
            int errorCode = 0;
            int result = 4;

            // Determine the result code.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    success = true;
                    result = 0;
                    break;

                // This code still reports result 0 but sets neither flag, so no listener is called
                // from here.
                case 1999:
                    // Neither success nor failure; the receiver stays registered.
                    isTerminal = true;
                    result = 0;
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                {
                    // Some additional information may be provided.
                    int errorExtra = intent.getIntExtra("errorCode", 0);
                    failed = true;
                    error = "General failure. The phone number may be invalid.";
                    errorCode = errorExtra;
                    result = 1;
                }
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    failed = true;
                    error = "No SMS service";
                    result = 4;
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    failed = true;
                    error = "Invalid SMS message format";
                    result = 3;
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    failed = true;
                    error = "Radio is off. Are you in airplane mode?";
                    result = 2;
                    break;

                default:
                {
                    // Failed, and we don't know why.
                    isTerminal = true;
                    failed = true;
                    errorCode = getResultCode();
                    error = "Unknown error";
                    // Positive unknown codes become the result itself. Zero or negative codes
                    // become 555.
                    if (errorCode > 0)
                    {
                        result = errorCode;
                    }
                    else
                    {
                        result = 555;
                    }
                }
                    break;
            }

            // For example, a generic failure with errorCode 7 gives "General failure. The phone
            // number may be invalid. (7)".
            if ((error != null) && (errorCode != 0))
            {
                error += " (" + errorCode + ")";
            }

            // Save the message to the sent folder once, for the first part.
            if ((success) && (partIndex == 0))
            {
                saveSentSms(number, body);
            }

            Debug.log(1, "SmsBroadcastReceiver.handleIntent() - " + action + ", Success: " + success + ", Failed: " + failed
                    + ", Error: " + error + ", Code: " + errorCode + ", Result: " + result);

            if (isTerminal)
            {
                DebugBase.dumpIntent(intent);
            }

            // Succeeded or failed.
            if (success || failed)
            {
                // Listener is cleared after the first report, so later parts or the timeout cannot
                // report again through this receiver.
                if (listener != null)
                {
                    listener.complete(success, result, error, null);
                    listener = null;
                }

                if (!isTerminal)
                {
                    // Remove our broadcast receiver for the appropriate SMS_SENT intent.
                    unregisterSelf();
                }
            }
        }

        private void unregisterSelf()
        {
            // Remove our broadcast receiver for the appropriate SMS_SENT intent.
            if (_context != null)
            {
                try
                {
                    _context.unregisterReceiver(this);
                }
                catch (Throwable ex)
                {
                    Debug.ex(ex, false);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The result arrived, so the timeout is no longer needed.
                handler.removeCallbacks(timeoutTask);

                // One pending SMS finished.
                pendingSmsCount--;

                // ...and start sending the next queued message, if one exists.
                if (pendingSmsCount == 0)
                {
                    sendNextQueued();
                }

                // Handle the intent.
                handleResult(intent);
            }
            catch (Throwable ex)
            {
                Debug.ex(ex, false);
            }
        }

        private boolean isTerminal;
        private SentTimeoutTask timeoutTask = null;
        private GSmsListener listener;
        private String action;
        private String number;
        private String body;
        private int partIndex;
    }

    /**
     * Queued SMS - information container for an enqueued SMS.
     */
    private class QueuedSms
    {
        QueuedSms(String number, String body, GSmsListener listener)
        {
            this.number = number;
            this.body = body;
            this.listener = listener;
        }

        protected String number;
        protected String body;
        protected GSmsListener listener;
    }

    /**
     * Constructor
     * 
     * @param context
     *            Android application context
     */
    public SmsProvider(Context context)
    {
        _context = context;
        pendingSmsCount = 0;
        queue = new LinkedList<QueuedSms>();
        handler = new Handler();
    }

    @Override
    public int canDeviceSendSms()
    {
        // Always false, so this never blocks SMS.
        boolean isBroken = checkAndroidId();

        // Airplane mode blocks SMS.
        boolean isBlocked = isAirplaneModeOn();

        // Whether this app may send SMS itself.
        boolean isPermitted = HalContext.hasPermission(_context, "android.permission.SEND_SMS");

        // No phone or no SIM card means no SMS.
        int phoneType = -1;
        // -1 stays if the lookup throws. Since that matches neither constant, a failure does not
        // count as no phone or no SIM.
        int simState = -1;
        try
        {
            TelephonyManager telMgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneType = telMgr.getPhoneType();
            simState = telMgr.getSimState();
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
        boolean hasNoPhone = (phoneType == TelephonyManager.PHONE_TYPE_NONE);
        boolean hasNoSimCard = (TelephonyManager.SIM_STATE_ABSENT == simState);

        boolean isSmsBlocked = isBroken || isBlocked || hasNoPhone || hasNoSimCard;
        // Return codes: 3 means blocked, 1 means permitted, 2 means not permitted. Blocked takes
        // precedence over permission.
        if (isSmsBlocked)
        {
            return 3;
        }

        if (isPermitted)
        {
            return 1;
        }
        return 2;
    }
    
    // Reads the Android ID; never reports the device as broken.
    private boolean checkAndroidId()
    {
        try
        {
            Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Throwable ex)
        {
        }
        return false;
    }

    private boolean isAirplaneModeOn()
    {
        boolean isAirplaneModeOn = false;
        try
        {
            int result = Settings.System.getInt(_context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
            isAirplaneModeOn = (result != 0);
        }
        catch (Throwable ex)
        {
        }
        return isAirplaneModeOn;
    }
    
    protected boolean saveSentSms(String number, String body)
    {
        if (!HalContext.hasPermission(_context, "android.permission.SEND_SMS"))
        {
            return false;
        }

        try
        {
            ContentValues sentSms = new ContentValues();
            // Stored with only the digits of the number.
            sentSms.put("address", Helpers.getDigitsString(number));
            sentSms.put("body", body);

            // Add the record to the SENT folder!
            return (_context.getContentResolver().insert(Uri.parse("content://sms/sent"), sentSms) != null);
        }
        catch (Throwable ex)
        {
            Debug.log(1, "Unable to save SMS in system sent SMS folder. This is fine - you need READ_SMS and SEND_SMS if you want this to work.");
        }

        return false;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            _context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            _context.registerReceiver(receiver, filter);
        }
    }

    private void enqueueSms(String number, String body, GSmsListener listener)
    {
        Debug.log(1, "Adding message to queue: " + number);
        queue.add(new QueuedSms(number, body, listener));
    }

    protected void sendNextQueued()
    {
        QueuedSms queuedSms = queue.poll();
        if (queuedSms != null)
        {
            Debug.log(1, "Sending message from queue: " + queuedSms.number);
            sendSms(queuedSms.number, queuedSms.body, queuedSms.listener);
        }
    }

    @Override
    public boolean sendSms(String number, String body, GSmsListener listener)
    {
        // Abandon ship on permissions and reflection failures.
        if (!HalContext.hasPermission(_context, "android.permission.SEND_SMS"))
        {
            return false;
        }

        // Attempt to load the reflection.
        if (!Reflection._SmsManager.Load())
        {
            return false;
        }

        // Queue the message if another SMS is pending; it is sent once the pending one completes.
        if (pendingSmsCount > 0)
        {
            enqueueSms(number, body, listener);
            return true;
        }

        ArrayList<SmsSentReceiver> receivers = new ArrayList<SmsSentReceiver>();
        try
        {
            Object smsManager = Reflection._SmsManager.getDefault();
            ArrayList<String> parts = Reflection._SmsManager.divideMessage(smsManager, body);
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(parts.size());
            // One pending count per part. For example, a body split into 3 parts keeps the queue
            // held until all 3 results or timeouts arrive.
            pendingSmsCount = parts.size();

            for (int i = 0; i < parts.size(); i++)
            {
                // The listener hash and part index give each part its own action and receiver.
                Intent txIntent = new Intent("com.briroto.android.kit.send.SMS_SENT_" + listener.hashCode() + "_" + i);
                txIntent.setPackage(_context.getPackageName());
                sentIntents.add(PendingIntent.getBroadcast(_context, 0, txIntent,
                        Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));

                // The receiver registers itself for this intent in its constructor.
                receivers.add(new SmsSentReceiver(listener, txIntent.getAction(), number, body, i));
            }
            Reflection._SmsManager.sendMultipartTextMessage(smsManager, Helpers.getDigitsString(number), null, parts, sentIntents, null);
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);

            // Undoes the receivers made before the failure and resets the count, so later sends
            // are not left queued.
            for (SmsSentReceiver receiver : receivers)
            {
                handler.removeCallbacks(receiver.timeoutTask);
                receiver.unregisterSelf();
            }
            pendingSmsCount = 0;

            return false;
        }
        return true;
    }

    // Private data
    private Context _context;
    private Handler handler;

    // SMS queue management.
    private int pendingSmsCount = 0;
    private Queue<QueuedSms> queue;
}
