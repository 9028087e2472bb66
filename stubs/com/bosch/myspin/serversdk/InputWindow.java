// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

/**
 * The application window that input from the head unit is delivered to.
 */
final class InputWindow {
    private final Window _window;

    InputWindow(Window window) {
        _window = window;
    }

    Window getWindow() {
        return _window;
    }

    boolean dispatchKeyEvent(KeyEvent event) {
        return _window.getDecorView().dispatchKeyEvent(event);
    }

    boolean dispatchTouchEvent(MotionEvent event) {
        return _window.getDecorView().dispatchTouchEvent(event);
    }
}
