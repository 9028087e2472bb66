/*
 * Key handler for which every callback does nothing. Each key callback returns false, so the event
 * is reported as not consumed, and the touch and lifecycle callbacks are left empty.
 */
package com.bosch.myspin.serversdk;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * Key handler that ignores all key and touch events.
 */
final class NoOpKeyHandler extends KeyHandler {
    /**
     * The window goes only to the KeyHandler constructor. This class keeps no state of its own.
     */
    protected NoOpKeyHandler(@NonNull final InputWindow window) {
        super(window);
    }

    @Override
    final boolean onKeyPressed(int keyCode, @NonNull KeyEvent event) {
        // False reports the press as unhandled.
        return false;
    }

    @Override
    final boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    @Override
    final boolean onKeyUp(KeyEvent event) {
        return false;
    }

    @Override
    final boolean onKeyMultiple(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    @Override
    public final boolean onKeyEvent(@NonNull KeyEvent event) {
        // The general entry point declines every event as well.
        return false;
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        // do nothing
    }

    @Override
    public final void onStart() {
        // do nothing
    }

    @Override
    public final void onDetach() {
        // do nothing
    }

    @Override
    public final void onStop() {
        // do nothing
    }

    @Override
    public final void onDestroy() {
        // do nothing
    }
}
