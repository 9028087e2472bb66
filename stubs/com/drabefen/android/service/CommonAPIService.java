// Stand-in for the DrabeFen head unit's common API service (another program on the car's device), not the real service.
package com.drabefen.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionManager;
import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers com.drabefen.android.service.BIND with an ICommonAPIService binder. The head unit's side
 * is played through the public methods: open or close the session, connect a remote display,
 * change audio connections and fire event mapping or configuration changes; every registered
 * listener is told at once on the calling thread.
 */
public class CommonAPIService extends Service {
    public static final String ACTION_BIND = "com.drabefen.android.service.BIND";

    private final Object _lock = new Object();
    private final Map<String, Integer> _startedApplications = new LinkedHashMap<String, Integer>();
    private final RemoteCallbackList<IConnectionListener> _connectionListeners = new RemoteCallbackList<IConnectionListener>();
    private final RemoteCallbackList<IEventMappingListener> _eventMappingListeners = new RemoteCallbackList<IEventMappingListener>();
    private boolean _sessionEstablished;
    private int _remoteDisplayClientId;
    private Bundle _eventMapping = new Bundle();
    private Bundle _eventConfiguration = new Bundle();

    private final ICommonAPIService.Stub _binder = new ICommonAPIService.Stub() {
        @Override
        public void applicationStarted(String packageName, int apiVersion) {
            synchronized (_lock) {
                _startedApplications.put(packageName, apiVersion);
            }
        }

        @Override
        public void applicationStopping(String packageName) {
            synchronized (_lock) {
                _startedApplications.remove(packageName);
            }
        }

        @Override
        public IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) {
            if (listener != null) {
                _connectionListeners.register(listener, packageName);
            }
            return new ConnectionManager(listener);
        }

        @Override
        public IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) {
            if (listener != null) {
                _eventMappingListeners.register(listener, packageName);
            }
            return new EventMappingManager(listener);
        }
    };

    private class ConnectionManager extends IConnectionManager.Stub {
        private final IConnectionListener _listener;

        ConnectionManager(IConnectionListener listener) {
            _listener = listener;
        }

        @Override
        public boolean isDrabeFenSessionEstablished() {
            return isSessionEstablished();
        }

        @Override
        public void unregister() {
            if (_listener != null) {
                _connectionListeners.unregister(_listener);
            }
        }
    }

    private class EventMappingManager extends IEventMappingManager.Stub {
        private final IEventMappingListener _listener;

        EventMappingManager(IEventMappingListener listener) {
            _listener = listener;
        }

        @Override
        public void unregister() {
            if (_listener != null) {
                _eventMappingListeners.unregister(_listener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
        _connectionListeners.kill();
        _eventMappingListeners.kill();
        super.onDestroy();
    }

    /** The binder clients get, for a run or test that hands it out itself. */
    public ICommonAPIService.Stub getBinder() {
        return _binder;
    }

    public boolean isSessionEstablished() {
        synchronized (_lock) {
            return _sessionEstablished;
        }
    }

    /** Packages that called applicationStarted and not yet applicationStopping, with their API version. */
    public Map<String, Integer> getStartedApplications() {
        synchronized (_lock) {
            return new LinkedHashMap<String, Integer>(_startedApplications);
        }
    }

    public int getConnectionListenerCount() {
        return _connectionListeners.getRegisteredCallbackCount();
    }

    public int getEventMappingListenerCount() {
        return _eventMappingListeners.getRegisteredCallbackCount();
    }

    public void openSession() {
        setSessionEstablished(true);
    }

    public void closeSession() {
        setSessionEstablished(false);
    }

    /** Tells the connection listeners only when the state really changes. */
    public void setSessionEstablished(final boolean established) {
        synchronized (_lock) {
            if (_sessionEstablished == established) {
                return;
            }
            _sessionEstablished = established;
        }
        broadcastConnection(new ConnectionCall() {
            public void call(IConnectionListener l) throws RemoteException {
                l.onDrabeFenSessionChanged(established);
            }
        });
    }

    /** 0 means no remote display is connected. */
    public void setRemoteDisplayClient(final int clientId) {
        synchronized (_lock) {
            _remoteDisplayClientId = clientId;
        }
        broadcastConnection(new ConnectionCall() {
            public void call(IConnectionListener l) throws RemoteException {
                l.onRemoteDisplayConnectionChanged(clientId);
            }
        });
    }

    public int getRemoteDisplayClient() {
        synchronized (_lock) {
            return _remoteDisplayClientId;
        }
    }

    public void setAudioConnections(final Bundle audioConnections) {
        broadcastConnection(new ConnectionCall() {
            public void call(IConnectionListener l) throws RemoteException {
                l.onAudioConnectionsChanged(audioConnections);
            }
        });
    }

    public void fireEventMappingChanged(Bundle mapping) {
        final Bundle copy = mapping == null ? new Bundle() : new Bundle(mapping);
        synchronized (_lock) {
            _eventMapping = copy;
        }
        broadcastEventMapping(new EventMappingCall() {
            public void call(IEventMappingListener l) throws RemoteException {
                l.onEventMappingChanged(copy);
            }
        });
    }

    public void fireEventConfigurationChanged(Bundle configuration) {
        final Bundle copy = configuration == null ? new Bundle() : new Bundle(configuration);
        synchronized (_lock) {
            _eventConfiguration = copy;
        }
        broadcastEventMapping(new EventMappingCall() {
            public void call(IEventMappingListener l) throws RemoteException {
                l.onEventConfigurationChanged(copy);
            }
        });
    }

    public Bundle getEventMapping() {
        synchronized (_lock) {
            return new Bundle(_eventMapping);
        }
    }

    public Bundle getEventConfiguration() {
        synchronized (_lock) {
            return new Bundle(_eventConfiguration);
        }
    }

    private interface ConnectionCall {
        void call(IConnectionListener listener) throws RemoteException;
    }

    private interface EventMappingCall {
        void call(IEventMappingListener listener) throws RemoteException;
    }

    private void broadcastConnection(ConnectionCall call) {
        synchronized (_connectionListeners) {
            int n = _connectionListeners.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        call.call(_connectionListeners.getBroadcastItem(i));
                    } catch (RemoteException e) {
                        // a client that died is dropped by the callback list
                    }
                }
            } finally {
                _connectionListeners.finishBroadcast();
            }
        }
    }

    private void broadcastEventMapping(EventMappingCall call) {
        synchronized (_eventMappingListeners) {
            int n = _eventMappingListeners.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        call.call(_eventMappingListeners.getBroadcastItem(i));
                    } catch (RemoteException e) {
                        // a client that died is dropped by the callback list
                    }
                }
            } finally {
                _eventMappingListeners.finishBroadcast();
            }
        }
    }
}
