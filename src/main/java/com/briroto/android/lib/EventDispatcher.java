/*
 * Delivers an event to a listener later rather than at once: postEvent packs the listener, type,
 * id and payload into a dispatcher and posts a runner on the briroto handler. When the runner
 * executes, it calls send only if briroto is started at that moment, so an event whose runner
 * executes after a stop is dropped.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * Class for sending events to a listener.
 */
class EventDispatcher implements GEvent {
    private int eventType;
    private int eventId;
    private GCommon common;
    private GEventListener listener;

    public EventDispatcher(GEventListener listener, int eventType, int eventId, GCommon common) {
        this.listener = listener;
        this.eventType = eventType;
        this.eventId = eventId;
        this.common = common;
    }

    public static void postEvent(GBriroto briroto, GEventListener listener, int eventType,
                                 int eventId, GCommon common) {
        EventDispatcher event = new EventDispatcher(listener,eventType,eventId, common);
        briroto.getHandler().post(new EventRunner(briroto, event));
    }

    @Override
    public void send(GBriroto briroto) {
        // Passes the briroto it is given, not one stored in this object, on to the listener.
        listener.eventsOccurred(briroto, eventType, eventId, common);
    }

    private static class EventRunner implements Runnable {
        private GBriroto briroto;
        private GEvent event;

        public EventRunner(GBriroto briroto, GEvent event) {
            this.briroto = briroto;
            this.event = event;
        }

        @Override
        public void run() {
            if (briroto.isStarted()) {
                event.send(briroto);
            }
        }
    }
}
