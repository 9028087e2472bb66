package com.briroto.android.lib;

/**
 * A read-only record of one text message, sent or received.
 */
class TextMessage implements GTextMessage
{
    /**
     * Constructor
     *
     */
    public TextMessage(boolean received, long time, String address, String text)
    {
        this.received = received;
        this.time = time;
        this.address = address;
        this.text = text;
    }

    /**
     * @see GTextMessage#getAddress()
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * @see GTextMessage#getText()
     */
    public String getText()
    {
        return text;
    }

    /**
     * @see GTextMessage#getTime()
     */
    public long getTime()
    {
        return time;
    }

    /**
     * @see GTextMessage#isReceived()
     */
    public boolean isReceived()
    {
        return received;
    }

    /** Received vs. sent message */
    private boolean received;

    /** Message time */
    private long time;

    /** Message address */
    private String address;

    /** Message text */
    private String text;
}
