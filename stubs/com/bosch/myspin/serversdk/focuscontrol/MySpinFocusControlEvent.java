// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.focuscontrol;

/**
 * A key from the head unit's focus control (rotary knob or buttons). Key codes below 1000 are
 * Android key codes; 1000 to 1003 are knob ticks (1000 and 1002 backward, 1001 and 1003 forward).
 * The action is KeyEvent.ACTION_DOWN or ACTION_UP.
 */
public class MySpinFocusControlEvent {
    public static final int KEYCODE_KNOB_TICK_BACKWARD = 1000;
    public static final int KEYCODE_KNOB_TICK_FORWARD = 1001;
    public static final int KEYCODE_KNOB_STEP_BACKWARD = 1002;
    public static final int KEYCODE_KNOB_STEP_FORWARD = 1003;

    private final int _action;
    private final long _eventTime;
    private int _keyCode;

    public MySpinFocusControlEvent(int action, int keyCode, long eventTime) {
        _action = action;
        _keyCode = keyCode;
        _eventTime = eventTime;
    }

    public int getAction() {
        return _action;
    }

    public int getKeyCode() {
        return _keyCode;
    }

    /**
     * Lets a receiver translate the key before passing the event on.
     */
    public void setKeyCode(int keyCode) {
        _keyCode = keyCode;
    }

    /** Uptime in milliseconds, as in android.view.KeyEvent. */
    public long getEventTime() {
        return _eventTime;
    }

    @Override
    public String toString() {
        return "MySpinFocusControlEvent{action=" + _action + ", keyCode=" + _keyCode + ", time=" + _eventTime + "}";
    }
}
