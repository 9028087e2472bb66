package com.briroto.android.briroto.automode;

import android.app.Dialog;
import android.location.Location;
import android.os.Build;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlListener;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;
import com.bosch.myspin.serversdk.vehicledata.nmea.MySpinLocationFactory;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.briroto.partners.bosch.BoschLibrary;
import com.briroto.android.briroto.partners.bosch.BoschUtils;

public class MySpinActivity extends AutoActivityBase implements MySpinFocusControlListener, VehicleDataListener {

    /**
     * Handles a raw focus movement from client.
     *
     * @param event a raw focus movement event for processing
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private boolean handleFocusKey(MySpinFocusControlEvent event, Window window) {
        // Codes 1000 and above are the rotary/focus codes and go to the focused container; lower
        // codes are sent as plain key codes.
        if (event.getKeyCode() >= 1000) {
            return handleFocusedView(event, window, window.getCurrentFocus());
        } else {
            return dispatchKeyCode(event, window, event.getKeyCode());
        }
    }

    /**
     * Dispatches an event for a single key code press to the view.
     *
     * @param event event to be dispatched
     * @param keyCode Key code
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean dispatchKeyCode(
            MySpinFocusControlEvent event, Window window, int keyCode) {
        int modifiedKeyCode = keyCode;
        // An Enter key is dispatched to the decor view as DPAD center.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            // Enter is sent as DPAD center so the focused view treats it as a click.
            modifiedKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }

        return window.getDecorView().dispatchKeyEvent(
                new KeyEvent(
                        KeyEvent.KEYCODE_UNKNOWN, event.getEventTime(), event.getAction(),
                        modifiedKeyCode, 0));
    }

    /**
     * Handles a raw focus movement inside a ListView.
     *
     * @param event a raw focus movement event for processing
     * @param listView ListView instance
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean handleListKey(
            MySpinFocusControlEvent event, Window window, ListView listView) {
        // Codes 1000 and 1002 move up, 1001 and 1003 move down.
        switch (event.getKeyCode()) {
            case 1000:
            case 1002: {
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                break;
            }

            case 1001:
            case 1003: {
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            }

            default: {
                // Any other code is consumed here, so moveFocus never sees it.
                return true;
            }
        }

        //since we don't know the direction at this point, we will just change the key codes to the corresponding ones
        //KEYCODE_DPAD_UP or KEYCODE_DPAD_DOWN,  Then the default focus controller will change the focus.
        return dispatchKey(new KeyEvent(
                        KeyEvent.KEYCODE_UNKNOWN, event.getEventTime(), event.getAction(), event.getKeyCode(), 0),
                window);
    }

    /**
     * Handles a raw focus movement inside a ScrollView.
     *
     * @param event a raw focus movement event for processing
     * @param scrollView ScrollView instance
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean handleScrollKey(
            MySpinFocusControlEvent event, Window window, ScrollView scrollView) {
        // Codes 1000 and 1002 move up, 1001 and 1003 move down.
        switch (event.getKeyCode()) {
            case 1000:
            case 1002: {
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                break;
            }

            case 1001:
            case 1003: {
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            }

            default: {
                return true;
            }
        }

        //since we don't know the direction at this point, we will just change the key codes to the corresponding ones
        //KEYCODE_DPAD_UP or KEYCODE_DPAD_DOWN,  Then the default focus controller will change the focus.
        return dispatchKey(new KeyEvent(
                        KeyEvent.KEYCODE_UNKNOWN, event.getEventTime(), event.getAction(), event.getKeyCode(), 0),
                window);
    }

    /**
     * Handles a raw focus movement inside a TimerControl.
     *
     * @param event a raw focus movement event for processing
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean handleTimerKey(MySpinFocusControlEvent event, Window window) {
        // Codes 1000 and 1002 move left, 1001 and 1003 move right.
        switch (event.getKeyCode()) {
            case 1000:
            case 1002: {
                // In the timer control, rotation changes the value horizontally instead of moving
                // focus up or down.
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            }

            case 1001:
            case 1003: {
                event.setKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            }

            default: {
                return true;
            }
        }

        //since we don't know the direction at this point, we will just change the key codes to the corresponding ones
        //KEYCODE_DPAD_LEFT or KEYCODE_DPAD_RIGHT,  Then the default focus controller will change the focus.
        return dispatchKey(new KeyEvent(
                        KeyEvent.KEYCODE_UNKNOWN, event.getEventTime(), event.getAction(), event.getKeyCode(), 0),
                window);
    }
    /**
     * Dispatches a KeyEvent.
     *
     * @param key KeyEvent instance
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean dispatchKey(KeyEvent key, Window window) {
        return window.getDecorView().dispatchKeyEvent(key);
    }

    /**
     * Handles a raw focus movement.
     *
     * @param event a raw focus movement event for processing
     * @param currentView Current/focused View
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     */
    private static boolean handleFocusedView(
            MySpinFocusControlEvent event, Window window, View currentView) {
        if (null != currentView) {
            if (currentView instanceof ListView) {
                return handleListKey(event, window, (ListView) currentView);
            } else if (currentView instanceof ScrollView) {
                return handleScrollKey(event, window, (ScrollView)currentView);
            } else if (currentView instanceof TimerControl) {
                return handleTimerKey(event, window);
            }
        }
        // No focus, or a focused view of another type, falls through so onFocusControlEvent calls
        // moveFocus.
        return false;
    }

    /**
     * Moves the focus between Views.
     *
     * @param event a raw focus movement event for processing
     * @param window Window instance
     * @return {@code true} if the event was consumed, {@code false} otherwise
     *
     */
    private static boolean moveFocus(MySpinFocusControlEvent event, Window window) {
        // Only key-down moves focus; key-up is ignored so one press does not move focus twice.
        if (KeyEvent.ACTION_UP == event.getAction()) {
            return false;
        } else if (KeyEvent.ACTION_DOWN == event.getAction()) {
            View currentView = window.getCurrentFocus();
            View nextView = null;
            int direction = -1;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    direction = View.FOCUS_UP;
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    direction = View.FOCUS_DOWN;
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    direction = View.FOCUS_LEFT;
                    break;
                }


                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    direction = View.FOCUS_RIGHT;
                    break;
                }

                // Codes 1000 and 1002 move focus backward.
                case 1000:
                case 1002: {
                    direction = View.FOCUS_BACKWARD;
                    break;
                }

                // Codes 1001 and 1003 move focus forward.
                case 1001:
                case 1003: {
                    direction = View.FOCUS_FORWARD;
                    break;
                }

                default: {
                    return false;
                }
            }

            // direction stays -1 only when no case matched, and the default case already returned,
            // so this check always passes when reached.
            if (direction > 0) {
                nextView = FocusFinder.getInstance()
                        .findNextFocus((ViewGroup) window.getDecorView().getRootView(), currentView,
                                direction);
                // The search keeps to the keyboard navigation cluster (the action bar) holding the
                // focus; with no other view there, the focus goes on to the next cluster. Clusters
                // exist from API 26 only.
                if (null == nextView && null != currentView
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nextView = currentView.keyboardNavigationClusterSearch(null, direction);
                }
            }
            if (null != nextView) {
                return nextView.requestFocus();
            }
        }

        return false;
    }

    /**
     * Set by the owner so focus events go to the dialog's window while it is showing.
     */
    private Dialog currentDialog;

    /**
     * Returns the dialog, which is currently shown by the activity
     *
     * @return Dialog instance or {@code null} if no Dialog is shown
     */
    private Dialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Sets the dialog, which is currently shown.
     *
     * @param dialog Dialog instance that is currently shown by the activity. {@code null} should
     *          be passed in order to indicate that no dialog is currently shown by the Activity.
     */
    public void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }

    /*
     * Implementation of the MySpinFocusControlListener interface.
     */
    @Override
    public void onFocusControlEvent(MySpinFocusControlEvent event) {
        Window window;

        Dialog currentDialog = getCurrentDialog();
        // A dialog that is set but no longer showing is ignored, and the activity window is used.
        if (null != currentDialog && currentDialog.isShowing()) {
            window = currentDialog.getWindow();
        } else {
            window = getWindow();
        }
        if (window == null) {
            return;
        }

        // Switch the window to local focus mode while it is in touch mode.
        boolean isInTouchMode = window.getDecorView().isInTouchMode();
        if (isInTouchMode) {
            // Focus events cannot move focus while the window is in touch mode, so local focus
            // mode is turned on first.
            window.setLocalFocus(true, false);
        }
        if (handleFocusKey(event, window)) {
            return;
        }
        moveFocus(event, window);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are registered only while resumed; these calls undo the ones in onResume.
        BoschUtils.unsetFocusControlListener();
        BoschUtils.unsetVehicleDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BoschUtils.setFocusControlListener(this);
        BoschUtils.setVehicleDataListener(this);
    }

    /*
     * Implementation of the VehicleDataListener interface.
     */
    @Override
    public void onVehicleDataUpdate(long providerId, MySpinVehicleData vehicleData) {
        // Provider 1 delivers NMEA location sentences.
        if (1L == providerId) {
            try {
                // The value is expected to be a String; any exception, a bad cast included, is
                // caught and the update is dropped.
                String nmeaString = (String) vehicleData.get("value");
                if (nmeaString != null) {
                    Location location = MySpinLocationFactory.parseNmea(nmeaString);
                    if (null != location) {
                        // Only locations that parse successfully are passed on; null results are
                        // skipped.
                        BoschLibrary.getInstance().addLocation(location);
                    }
                }
            }
            catch (Throwable t) {
            }
        }
    }
}
