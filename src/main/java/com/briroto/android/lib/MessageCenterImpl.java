/*
 * Listens to library events and passes each user message on to the self user's listeners. start
 * registers a Listener with the library, and stop removes it. In between, events of type 65538
 * whose code has bit 0x1000 set reach messageReceived. messageReceived re-posts the message as
 * type 3, code 0x1000, on the self user. When there is no user manager or no self user, the
 * message is dropped.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.hal.Helpers;

/**
 * Hands user messages that come in as library events (PLATFORM_USER_MESSAGE, 65538 / 0x1000)
 * on to the self user's listeners as USER events.
 */
class MessageCenterImpl implements GMessageCenter
{
    private GBrirotoPrivate _briroto;
    private Listener _listener;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _listener = new Listener(this);
        briroto.addListener(_listener);
    }

    @Override
    public void stop()
    {
        if (null != _briroto)
        {
            _briroto.removeListener(_listener);
        }
        _listener = null;
        _briroto = null;
    }

    void messageReceived(Object message)
    {
        // This also covers a call after stop, when _briroto is null.
        if ((null == _briroto) || (null == _briroto.getUserManager()))
        {
            return;
        }
        GUserPrivate self = (GUserPrivate)_briroto.getUserManager().getSelf();
        if (null != self)
        {
            self.eventsOccurred(_briroto, 3, 0x1000, message);
        }
    }

    private static class Listener implements GEventListener
    {
        private MessageCenterImpl _center;

        Listener(MessageCenterImpl center)
        {
            _center = center;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
        {
            // A code may carry several bits, and the message is passed on whenever 0x1000 is among
            // them.
            if ((65538 == type) && (0 != (code & 0x1000)))
            {
                _center.messageReceived(param);
            }
        }
    }
}
