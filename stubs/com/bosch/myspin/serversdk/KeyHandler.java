// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * Handles the key and touch input the head unit sends to one input window, with lifecycle hooks.
 */
abstract class KeyHandler {
    private final InputWindow _window;

    protected KeyHandler(@NonNull final InputWindow window) {
        _window = window;
    }

    final InputWindow getInputWindow() {
        return _window;
    }

    abstract boolean onKeyPressed(int keyCode, @NonNull KeyEvent event);

    abstract boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event);

    abstract boolean onKeyUp(KeyEvent event);

    abstract boolean onKeyMultiple(int keyCode, @NonNull KeyEvent event);

    public abstract boolean onKeyEvent(@NonNull KeyEvent event);

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onStart();

    public abstract void onDetach();

    public abstract void onStop();

    public abstract void onDestroy();
}
