/*
 * Loads the Play services classes by reflection and bridges connection events to the shared
 * callback interfaces. init loads ConnectionResult and the two callback interface classes, then
 * runs the other wrappers' inits, whose lookups depend on classes set here. The proxies built by
 * create turn library callback calls into calls on a ConnectionCallbacks or
 * OnConnectionFailedListener, adapting the arguments on the way.
 */
package com.briroto.android.hal.gms.gms7.common;

import android.os.Bundle;

import com.briroto.android.hal.gms.gms7.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.gms7.location.GeofencingEvent;
import com.briroto.android.hal.gms.gms7.location.LocationClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GooglePlayServicesClient extends com.briroto.android.hal.gms.common.GooglePlayServicesClient
{
	public static boolean init()
	{
		try
		{
			// Must run before the onConnectionFailed lookup, which uses the class this sets as its
			// parameter type.
			ConnectionResult.init();

			//	GooglePlayServicesClient.ConnectionCallbacks
			connectionCallbacksClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
			onConnectedMethod = connectionCallbacksClass.getMethod("onConnected", Bundle.class);
			onConnectionSuspendedMethod = connectionCallbacksClass.getMethod("onConnectionSuspended", Integer.TYPE);

			//	GooglePlayServicesClient.OnConnectionFailedListener
			onConnectionFailedListenerClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
			onConnectionFailedMethod = onConnectionFailedListenerClass.getMethod("onConnectionFailed", ConnectionResult._ConnectionResult);

			// Runs after both interface classes are set, because GoogleApiClient.init uses them
			// for the Builder's addConnectionCallbacks and addOnConnectionFailedListener lookups.
			// The later wrappers in turn use GoogleApiClient._GoogleApiClient.
			GoogleApiClient.init();
			GeofencingEvent.init();
			ActivityRecognitionClient.init();
			LocationClient.init();

			// True means the lookups in this method succeeded. The wrapper inits either return
			// nothing or have their results ignored.
			return true;
		}
		catch(Throwable t)
		{
		}

		return false;
	}

	/*package*/ static Class<?> connectionCallbacksClass;
	/*package*/ static Class<?> onConnectionFailedListenerClass;

	private static Method onConnectedMethod;
	private static Method onConnectionSuspendedMethod;
	private static Method onConnectionFailedMethod;

	/**
	 * Proxy handler for the library's connection-callbacks interface. It maps onConnected and
	 * onConnectionSuspended onto the shared ConnectionCallbacks.
	 */
	public static class ConnectionCallbacksProxy implements InvocationHandler
	{
		public static Object create(GooglePlayServicesClient.ConnectionCallbacks callbacks)
		{
			return Proxy.newProxyInstance(connectionCallbacksClass.getClassLoader(), new Class[]{ connectionCallbacksClass }, new ConnectionCallbacksProxy(callbacks));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			try
			{
				// The Bundle from onConnected is passed through unchanged.
				if(method.equals(onConnectedMethod))
				{
					//	GooglePlayServicesClient.ConnectionCallbacks
					this.callbacks.onConnected((Bundle)args[0]);
				}
				else if(method.equals(onConnectionSuspendedMethod))
				{
					//	GooglePlayServicesClient.ConnectionCallbacks
					int cause = (Integer)args[0];
					//	2: network lost, 1: service disconnected
					switch(cause)
					{
						// Any cause other than these two is dropped without calling the callbacks.
						case 2:
							this.callbacks.onNetworkLost();
							break;

						case 1:
							this.callbacks.onDisconnected();
							break;
					}
				}
				else
				{
					// Other methods, such as those inherited from Object, run on the wrapped
					// callbacks object.
					return method.invoke(this.callbacks, args);
				}
			}
			catch(Throwable t)
			{
			}

			// Null serves as the return for the void callbacks and after any swallowed failure.
			return null;
		}

		private ConnectionCallbacksProxy(ConnectionCallbacks callbacks)
		{
			super();

			this.callbacks = callbacks;
		}

		private ConnectionCallbacks callbacks;
	}

	/**
	 * Proxy handler for the library's connection-failure listener. It wraps each raw result in
	 * ConnectionResult so the listener reads the error code through the shared type.
	 */
	public static class OnConnectionFailedListenerProxy implements InvocationHandler
	{
		public static Object create(GooglePlayServicesClient.OnConnectionFailedListener listener)
		{
			return Proxy.newProxyInstance(onConnectionFailedListenerClass.getClassLoader(), new Class[]{ onConnectionFailedListenerClass }, new OnConnectionFailedListenerProxy(listener));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			try
			{
				// The raw result argument is wrapped before the call, not passed through.
				if(method.equals(onConnectionFailedMethod))
				{
					//	GooglePlayServicesClient.OnConnectionFailedListener
					this.listener.onConnectionFailed(new ConnectionResult(args[0]));
				}
				else
				{
					return method.invoke(this.listener, args);
				}
			}
			catch(Throwable t)
			{
			}

			return null;
		}

		private OnConnectionFailedListenerProxy(OnConnectionFailedListener listener)
		{
			super();

			this.listener = listener;
		}

		private OnConnectionFailedListener listener;
	}
}
