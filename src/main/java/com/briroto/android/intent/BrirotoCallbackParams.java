package com.briroto.android.intent;

import android.content.Intent;

/**
 * Read-only view of the extras in a callback intent; fields keep their defaults when an extra is
 * missing.
 */
public class BrirotoCallbackParams
{
    public BrirotoCallbackParams()
    {
    }

    /**
     * A null intent leaves every field at its default: -1 for times, null otherwise.
     */
    public BrirotoCallbackParams(final Intent intent)
    {
        if (intent == null) return;

        final String[] rawRecipients = intent.getStringArrayExtra("recipients");
        // An empty array is left as null rather than a zero-length array.
        if (rawRecipients != null && rawRecipients.length > 0)
        {
            _recipients = new Recipient[rawRecipients.length];
            for (int i = 0; i < rawRecipients.length; i++)
            {
                _recipients[i] = new Recipient(rawRecipients[i]);
            }
        }

        // Duration
        _duration = intent.getLongExtra("duration", _duration);

        // Remaining
        _remaining = intent.getLongExtra("remaining", _remaining);

        // Event
        _event = intent.getStringExtra("event");

        // Message
        final String message = intent.getStringExtra("message");
        if (null != message && !Helpers.isEmpty(message))
        {
            _message = message;
        }

        // Destination location
        final String rawDestination = intent.getStringExtra("destination");
        // A destination that fails to parse or is out of range is dropped, leaving null.
        if (null != rawDestination && !Helpers.isEmpty(rawDestination))
        {
            final Place destination = new Place(rawDestination);
            if (destination.isValid())
            {
                _destination = destination;
            }
        }

        // Context
        final String context = intent.getStringExtra("context");
        if (null != context && !Helpers.isEmpty(context))
        {
            _context = context;
        }
    }

    /**
     * Returns the context string which was set previously using
     * {@link com.briroto.android.intent.CreateBrirotoParams#setContext(String)}
     *
     * @return context
     */
    public String getContext()
    {
        return _context;
    }

    /**
     * Returns the destination place which was set previously using
     * {@link com.briroto.android.intent.CreateBrirotoParams#setDestination(Place)}
     *
     * @return destination
     */
    public Place getDestination()
    {
        return _destination;
    }

    /**
     * Returns the duration which was added using
     * {@link com.briroto.android.intent.CreateBrirotoParams#setDuration(int)}
     *
     * @return duration
     */
    public long getDuration()
    {
        return _duration;
    }

    /**
     * Returns the last event which occurred for the Briroto. The following events produce
     * callbacks on the {@link com.briroto.android.intent.BrirotoApp.StatusListener}:
     * <p><ul>
     *     <li>"failed_to_create"</li>
     *     <li>"done_sending"</li>
     * </ul></p>
     * The following events produce callbacks on the {@link com.briroto.android.intent.BrirotoApp.EventsListener}:
     * <p><ul>
     *     <li>"creating"</li>
     *     <li>"created"</li>
     *     <li>"duration_changed"</li>
     * </ul></p>
     *
     * @return event
     */
    public String getEvent()
    {
        return _event;
    }

    /**
     * Returns the message which was added using
     * {@link com.briroto.android.intent.CreateBrirotoParams#setMessage(String)}
     *
     * @return message
     */
    public String getMessage()
    {
        return _message;
    }

    public Recipient[] getRecipients()
    {
        return _recipients;
    }

    /**
     * Returns the remaining time left on the Briroto.
     *
     * @return remaining
     */
    public long getRemaining()
    {
        return _remaining;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Attributes
    //-----------------------------------------------------------------------------------------------------------------

    protected String _event;
    protected long _duration = -1;
    protected long _remaining = -1;
    protected String _message;
    protected Place _destination;
    protected Recipient[] _recipients;
    protected String _context;
}
