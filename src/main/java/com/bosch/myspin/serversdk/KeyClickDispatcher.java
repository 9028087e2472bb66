/*
 * Turns a click key event (action 1011) into a synthetic key down and key up pair, posted to the
 * view on the main looper with the up 200 ms after the down. The shared field lastEventTime holds
 * the previous pair's up time, so a click that follows too soon is shifted later.
 */
package com.bosch.myspin.serversdk;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bosch.myspin.serversdk.utils.Logger;

/**
 * Turns a click key event into delayed key down and up events, keeping consecutive clicks at least 50 ms apart.
 */
final class KeyClickDispatcher {

    private final static Logger.LogComponent logComponent = Logger.LogComponent.Keyboard;

    /**
     * Up time of the last posted pair. Its start value of -1 lets the first click go through
     * without delay.
     */
    private long lastEventTime = -1;
    private Handler handler;

    KeyClickDispatcher() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized because each call reads and then updates lastEventTime.
     */
    synchronized void postClickEvent(final View view, KeyEvent event) {
        // 1011 marks a click event
        if (event.getAction() == 1011) {
            Logger.logDebug(logComponent, "KeyboardClickEventsDispatcher/postClickEvent");
            long eventTime = event.getEventTime();
            int keyCode = event.getKeyCode();

            long moveDelay = 0;
            // Example: lastEventTime 1000 and eventTime 1020 gives a 20 ms gap, so moveDelay is 30
            // and the down is stamped 1050.
            if (eventTime - lastEventTime < 50) {
                moveDelay = lastEventTime + 50 - eventTime;
                eventTime = lastEventTime + 50;
            }
            long upEventTime = 200 + eventTime;
            final KeyEvent keyDown = new KeyEvent(0, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            final KeyEvent keyUp = new KeyEvent(0, upEventTime, KeyEvent.ACTION_UP, keyCode, 0);
            // post key down action
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.dispatchKeyEvent(keyDown);
                }
            }, moveDelay);
            // post key up action
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.dispatchKeyEvent(keyUp);
                }
            }, moveDelay + 200);
            // The next click is spaced from this up time, not from this click's down time.
            lastEventTime = upEventTime;
        }
    }
}
