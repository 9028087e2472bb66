// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk;

import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlListener;
import com.bosch.myspin.serversdk.utils.Logger;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the head-unit connection: connection state and its listeners, the focus
 * control listener, vehicle data listeners by key, navigation requests and dialogs shown on the car
 * screen. There is no car here: a run or a test plays the head unit through connect, disconnect,
 * sendFocusControlEvent / sendFocusKey, sendVehicleData / sendNmea and setNavigationCapabilityState.
 * Listeners are called on the caller's thread.
 */
public final class MySpinServerSDK {
    /** Navigation by location can be started on the head unit. */
    public static final int NAVIGATION_CAPABILITY_AVAILABLE = 0;
    /** The head unit has no navigation. */
    public static final int NAVIGATION_CAPABILITY_NOT_AVAILABLE = 1;
    /** The head unit has navigation, but it cannot take a destination now. */
    public static final int NAVIGATION_CAPABILITY_BUSY = 2;

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    public interface VoiceControlListener {
    }

    /** A destination the app handed to the head unit's navigation. */
    public static final class NavigationRequest {
        public final Location location;
        public final String name;

        NavigationRequest(Location location, String name) {
            this.location = location;
            this.name = name;
        }
    }

    private static final Logger.LogComponent LOG = Logger.LogComponent.Connection;
    private static MySpinServerSDK _instance;

    private Application _application;
    private boolean _connected;
    private int _navigationCapabilityState = NAVIGATION_CAPABILITY_AVAILABLE;
    private MySpinFocusControlListener _focusControlListener;
    private final List<ConnectionStateListener> _connectionListeners = new CopyOnWriteArrayList<ConnectionStateListener>();
    private final Map<Long, Set<VehicleDataListener>> _vehicleDataListeners = new HashMap<Long, Set<VehicleDataListener>>();
    private final List<NavigationRequest> _navigationRequests = new ArrayList<NavigationRequest>();
    private final List<Dialog> _dialogs = new ArrayList<Dialog>();

    private MySpinServerSDK() {
    }

    public static synchronized MySpinServerSDK sharedInstance() {
        if (_instance == null) {
            _instance = new MySpinServerSDK();
        }
        return _instance;
    }

    public synchronized void registerApplication(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application must not be null");
        }
        _application = application;
    }

    public synchronized Application getApplication() {
        return _application;
    }

    public synchronized boolean isConnected() {
        return _connected;
    }

    public void registerConnectionStateListener(ConnectionStateListener listener) {
        if (listener != null && !_connectionListeners.contains(listener)) {
            _connectionListeners.add(listener);
        }
    }

    public void unregisterConnectionStateListener(ConnectionStateListener listener) {
        _connectionListeners.remove(listener);
    }

    /** Only one focus control listener is kept; a new one replaces the old. */
    public synchronized void setFocusControlListener(MySpinFocusControlListener listener) {
        _focusControlListener = listener;
    }

    public synchronized void removeFocusControlListener() {
        _focusControlListener = null;
    }

    public synchronized void registerVehicleDataListenerForKey(VehicleDataListener listener, long key) {
        if (listener == null) {
            return;
        }
        Set<VehicleDataListener> listeners = _vehicleDataListeners.get(key);
        if (listeners == null) {
            listeners = new HashSet<VehicleDataListener>();
            _vehicleDataListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    /** Removes the listener from every key it was registered for. */
    public synchronized void unregisterVehicleDataListener(VehicleDataListener listener) {
        Iterator<Set<VehicleDataListener>> it = _vehicleDataListeners.values().iterator();
        while (it.hasNext()) {
            Set<VehicleDataListener> listeners = it.next();
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * @return one of the NAVIGATION_CAPABILITY_* values
     * @throws MySpinException while no head unit is connected
     */
    public synchronized int getNavigationCapabilityState() throws MySpinException {
        requireConnected("getNavigationCapabilityState");
        return _navigationCapabilityState;
    }

    /**
     * Hands a destination to the head unit's navigation.
     * @throws MySpinException while not connected, or when the head unit cannot navigate now
     */
    public synchronized void initiateNavigationByLocation(Location location, String name) throws MySpinException {
        requireConnected("initiateNavigationByLocation");
        if (location == null) {
            throw new MySpinException("No location given");
        }
        if (_navigationCapabilityState != NAVIGATION_CAPABILITY_AVAILABLE) {
            throw new MySpinException("Navigation not available, state " + _navigationCapabilityState);
        }
        _navigationRequests.add(new NavigationRequest(new Location(location), name));
        Logger.logDebug(LOG, "initiateNavigationByLocation " + location.getLatitude() + "," + location.getLongitude() + " " + name);
    }

    /**
     * Registers a dialog so that it is shown on the head unit's screen.
     * @throws MySpinException while not connected
     */
    public synchronized void registerDialog(Dialog dialog) throws MySpinException {
        requireConnected("registerDialog");
        if (dialog == null) {
            throw new MySpinException("No dialog given");
        }
        if (!_dialogs.contains(dialog)) {
            _dialogs.add(dialog);
        }
    }

    public synchronized void unregisterDialog(Dialog dialog) {
        _dialogs.remove(dialog);
    }

    private void requireConnected(String call) throws MySpinException {
        if (!_connected) {
            throw new MySpinException(call + ": no mySPIN connection");
        }
    }

    // ---- the head unit's side, for runs and tests ----

    public void connect() {
        setConnected(true);
    }

    /** Disconnecting also drops the dialogs registered for the car screen. */
    public void disconnect() {
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        synchronized (this) {
            if (_connected == connected) {
                return;
            }
            _connected = connected;
            if (!connected) {
                _dialogs.clear();
            }
        }
        Logger.logDebug(LOG, connected ? "connected" : "disconnected");
        for (ConnectionStateListener listener : _connectionListeners) {
            listener.onConnectionStateChanged(connected);
        }
    }

    public synchronized void setNavigationCapabilityState(int state) {
        _navigationCapabilityState = state;
    }

    public synchronized List<NavigationRequest> getNavigationRequests() {
        return new ArrayList<NavigationRequest>(_navigationRequests);
    }

    public synchronized List<Dialog> getRegisteredDialogs() {
        return new ArrayList<Dialog>(_dialogs);
    }

    /**
     * Sends one focus control event to the listener.
     * @return false when not connected or no listener is set
     */
    public boolean sendFocusControlEvent(int action, int keyCode) {
        MySpinFocusControlListener listener;
        synchronized (this) {
            if (!_connected || _focusControlListener == null) {
                return false;
            }
            listener = _focusControlListener;
        }
        listener.onFocusControlEvent(new MySpinFocusControlEvent(action, keyCode, SystemClock.uptimeMillis()));
        return true;
    }

    /** A press of a focus control key: a down event followed by an up event. */
    public boolean sendFocusKey(int keyCode) {
        return sendFocusControlEvent(KeyEvent.ACTION_DOWN, keyCode)
                && sendFocusControlEvent(KeyEvent.ACTION_UP, keyCode);
    }

    /**
     * Delivers vehicle data to the listeners of its key.
     * @return the number of listeners reached (0 when not connected)
     */
    public int sendVehicleData(MySpinVehicleData data) {
        List<VehicleDataListener> listeners;
        synchronized (this) {
            Set<VehicleDataListener> registered = _vehicleDataListeners.get(data.getKey());
            if (!_connected || registered == null) {
                return 0;
            }
            listeners = new ArrayList<VehicleDataListener>(registered);
        }
        for (VehicleDataListener listener : listeners) {
            listener.onVehicleDataUpdate(data.getKey(), data);
        }
        return listeners.size();
    }

    /** Sends NMEA sentences as the geolocation vehicle data (key 1, the text under "value"). */
    public int sendNmea(String sentences) {
        return sendVehicleData(new MySpinVehicleData(1L, (Object) sentences));
    }

    /** Forgets all state and listeners, as if the app had just started. */
    public static synchronized void reset() {
        _instance = null;
    }
}
