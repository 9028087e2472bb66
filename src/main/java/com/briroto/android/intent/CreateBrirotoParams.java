/*
 * Callers set options through the setters and then call populateIntent, which writes an SDK
 * revision and the calling package plus only those options that are set and valid. Callbacks
 * arrive either through a caller-chosen action string or through status and events listeners, and
 * the setters keep these two ways apart by clearing one when the other is set. With listeners,
 * populateIntent makes a unique callback action and registers a CallbackReceiver for it on the
 * application context. The receiver turns each broadcast into BrirotoCallbackParams, passes it to
 * the listener for its event, and unregisters itself on the events it treats as final.
 */
package com.briroto.android.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Collects the options for a new Briroto and writes them into an outgoing intent as extras.
 */
public class CreateBrirotoParams
{
    public void setRecipients(final Recipient[] recipients)
    {
        _recipients = recipients;
    }

    /**
     * Replaces any earlier recipients with a one-element array.
     */
    public void setRecipient(final Recipient recipient)
    {
        setRecipients(new Recipient[]{ recipient });
    }

    protected boolean isReady()
    {
        return true;
    }

    public void setDestination(final Place destination)
    {
        _destination = destination;
    }

    public void setMessage(final String message)
    {
        _message = message;
    }

    public void setContext(final String context)
    {
        _context = context;
    }

    public void setFlags(final long flags)
    {
        _flags = flags;
    }

    /**
     * A negative value, such as the default of -1, leaves the duration out of the intent.
     */
    public void setDuration(final int duration)
    {
        _duration = duration;
    }

    public long getFlags()
    {
        return _flags;
    }

    public void setInitialNickname(final String initialNickname)
    {
        _initialNickname = initialNickname;
    }

    public void setInitialAvatar(final String initialAvatar)
    {
        _initialAvatar = initialAvatar;
    }

    /**
     * Clearing both listeners means callbacks go to broadcasts for this action that the caller
     * handles, and populateIntent registers no receiver.
     */
    public void setCallbackAction(final String callbackAction)
    {
        _callbackAction = callbackAction;
        _eventsListener = null;
        _statusListener = null;
    }

    /**
     * Only the callback action is cleared, so a status listener and an events listener can be set
     * together and share one receiver.
     */
    public void setStatusListener(final BrirotoApp.StatusListener statusListener)
    {
        _statusListener = statusListener;
        _callbackAction = null;
    }

    public BrirotoApp.StatusListener getStatusListener()
    {
        return _statusListener;
    }

    public void setEventsListener(final BrirotoApp.EventsListener eventsListener)
    {
        _eventsListener = eventsListener;
        _callbackAction = null;
    }

    public BrirotoApp.EventsListener getEventsListener()
    {
        return _eventsListener;
    }

    /**
     * The context must not be null, because its package name is read before anything else; with
     * listeners set, each call registers a new receiver on its application context, so calling it
     * twice registers two receivers.
     */
    protected void populateIntent(final Context context, final Intent intent)
    {
        // SDK revision
        intent.putExtra("app_sdk_rev", 13);

        // Source package for a new Briroto
        intent.putExtra("source", context.getPackageName());

        // Flags modifying app behavior (optional)
        long flags = _flags;

        // Events are requested by OR-ing a fixed bit into the flags whenever an events listener or
        // a callback action is set; a status listener alone does not set it.
        if (_eventsListener != null || _callbackAction != null)
        {
            flags |= 536870912L;
        }
        // The flags extra is left out while it is zero, that is, with no caller flags and no
        // events requested.
        if (0 != flags)
        {
            intent.putExtra("flags", flags);
        }

        // Recipients for a new Briroto (optional)
        if (_recipients != null)
        {
            // Invalid recipients are dropped; if none remains, no recipients extra is written.
            final LinkedList<String> recipients = new LinkedList<String>();
            for (Recipient recipient : _recipients)
            {
                if (recipient.isValid())
                {
                    recipients.add(recipient.toString());
                }
            }
            if (!recipients.isEmpty())
            {
                intent.putExtra("recipients", recipients.toArray(new String[recipients.size()]));
            }
        }

        // Duration for a new Briroto (optional, skipped when negative)
        if (0 <= _duration)
        {
            // Written as a long because BrirotoCallbackParams reads it with getLongExtra, which
            // would return its default for an int extra.
            intent.putExtra("duration", (long)_duration);
        }

        // Message to send with briroto (optional)
        if (null != _message && !Helpers.isEmpty(_message))
        {
            intent.putExtra("message", _message);
        }

        // Destination location for a new Briroto (optional)
        if (null != _destination && _destination.isValid())
        {
            // Sent as the JSON text from Place.toString, which BrirotoCallbackParams parses back
            // with the Place string constructor.
            intent.putExtra("destination", _destination.toString());
        }

        // Context string (optional)
        if (!Helpers.isEmpty(_context))
        {
            // Helpers.isEmpty also covers null, so no separate null check is needed here.
            intent.putExtra("context", _context);
        }

        // Initial nickname
        if (!Helpers.isEmpty(_initialNickname))
        {
            intent.putExtra("initial_nickname", _initialNickname);
        }

        // Initial avatar
        if (!Helpers.isEmpty(_initialAvatar))
        {
            intent.putExtra("initial_avatar", _initialAvatar);
        }

        // Package to call back to (optional)
        if (null != context)
        {
            intent.putExtra("callback_package", context.getPackageName());
        }
        // Listeners take precedence over a callback action, although the setters already keep the
        // two from being set at once.
        if (_statusListener != null || _eventsListener != null)
        {
            // The random UUID makes the action unique per call, so receivers from separate calls
            // do not pick up each other's broadcasts.
            final String callbackAction = "com.briroto.android.intent.CALLBACK_" + UUID.randomUUID().toString();
            intent.putExtra("callback_action", callbackAction);
            final CallbackReceiver receiver = new CallbackReceiver(_statusListener, _eventsListener);
            final IntentFilter filter = new IntentFilter(callbackAction);
            // Registered on the application context so the receiver can outlive the calling
            // component; it unregisters itself on terminal events.
            // The phone app sends the callbacks, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= 33)
            {
                // The three-argument overload that takes an export flag exists from API 33; older
                // versions only have the two-argument form.
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            }
            else
            {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
        else if (null != _callbackAction)
        {
            // No receiver is registered here, so the caller must handle broadcasts sent to this
            // action itself.
            intent.putExtra("callback_action", _callbackAction);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Attributes
    //-----------------------------------------------------------------------------------------------------------------

    private long _flags;
    private Recipient[] _recipients;
    /**
     * -1 marks the duration as unset.
     */
    private int _duration = -1;

    private String _message;
    private String _context;
    private Place _destination;
    private String _initialNickname;
    private String _initialAvatar;

    private BrirotoApp.StatusListener _statusListener;
    private BrirotoApp.EventsListener _eventsListener;
    /**
     * Non-null only while both listeners are null, as enforced by the setters.
     */
    private String _callbackAction;

    //-----------------------------------------------------------------------------------------------------------------
    // Types
    //-----------------------------------------------------------------------------------------------------------------

    private static class CallbackReceiver extends BroadcastReceiver
    {
        /**
         * The receiver keeps the listener references it got at registration, so later setter calls
         * on the params do not change where its callbacks go.
         */
        public CallbackReceiver(final BrirotoApp.StatusListener statusListener, final BrirotoApp.EventsListener eventsListener)
        {
            _statusListener = statusListener;
            _eventsListener = eventsListener;
        }

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Broadcasts with a missing or empty event are ignored and leave the receiver
            // registered; so do unknown event names, which match no branch below.
            final BrirotoCallbackParams params = new BrirotoCallbackParams(intent);
            final String eventName = params.getEvent();
            if (Helpers.isEmpty(eventName))
            {
                return;
            }

            if ("creating".equals(eventName))
            {
                if (_eventsListener != null)
                {
                    _eventsListener.brirotoCreating(params);
                }
            }
            else if ("created".equals(eventName))
            {
                if (_eventsListener != null)
                {
                    _eventsListener.brirotoCreated(params);
                }
            }
            else if ("failed_to_create".equals(eventName))
            {
                if (_statusListener != null)
                {
                    _statusListener.brirotoFailedToCreate(params);
                }
                // Creation failure is final, so the receiver unregisters even when no status
                // listener was set.
                context.unregisterReceiver(this);
            }
            else if ("done_sending".equals(eventName))
            {
                if (_statusListener != null)
                {
                    _statusListener.brirotoDoneSending(params);
                }
                // With an events listener, the receiver stays registered past done_sending, and
                // the duration_changed branch unregisters it once remaining time is zero or less.
                if (_eventsListener == null)
                {
                    context.unregisterReceiver(this);
                }
            }
            else if ("duration_changed".equals(eventName))
            {
                if (_eventsListener != null)
                {
                    _eventsListener.brirotoDurationChanged(params);
                }
                // Zero or negative remaining time means the Briroto has ended, so no later event
                // is expected.
                if (params.getRemaining() <= 0)
                {
                    context.unregisterReceiver(this);
                }
            }
        }

        private BrirotoApp.StatusListener _statusListener;
        private BrirotoApp.EventsListener _eventsListener;
    }
}
