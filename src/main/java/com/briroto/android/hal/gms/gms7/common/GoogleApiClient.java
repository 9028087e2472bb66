/*
 * Drives a Play services API client entirely through reflection. init looks up classes and methods
 * once and stores them in static fields. Builder then assembles a client from a Context, an API
 * object and proxy-adapted callbacks, and the resulting instance forwards connect and disconnect.
 * Pending results are either awaited for their status code or given a proxy callback that hands
 * the code to an OnStatusCallbackListener. Reflective failures are swallowed everywhere, so
 * callers get fallback values or null instead of exceptions.
 */
package com.briroto.android.hal.gms.gms7.common;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GoogleApiClient
{
	public static void init()
	{
		// Returns early once the client class has been found. GooglePlayServicesClient.init and
		// ActivityRecognitionClient.init both call this method.
		if(_GoogleApiClient != null)
		{
			return;
		}

		try
		{
			// Set first, so isSupported reports true as soon as this class exists, even if a later
			// lookup throws.
			_GoogleApiClient = Class.forName("com.google.android.gms.common.api.GoogleApiClient");

			//	GoogleApiClient
			connectMethod = _GoogleApiClient.getMethod("connect");
			disconnectMethod = _GoogleApiClient.getMethod("disconnect");

			//	PendingResult
			pendingResultClass = Class.forName("com.google.android.gms.common.api.PendingResult");

			//	ResultCallback
			resultCallbackClass = Class.forName("com.google.android.gms.common.api.ResultCallback");

			//	Status
			statusClass = Class.forName("com.google.android.gms.common.api.Status");

			awaitMethod = pendingResultClass.getMethod("await");
			setResultCallbackMethod = pendingResultClass.getMethod("setResultCallback", resultCallbackClass);
			getStatusCodeMethod = statusClass.getMethod("getStatusCode");
			statusClass.getMethod("isSuccess");

			resultCallbackClass.getMethods();

			//  Result
			Class<?> result = Class.forName("com.google.android.gms.common.api.Result");
			onResultMethod = resultCallbackClass.getMethod("onResult", result);

			//	Object
			hashCodeMethod = Object.class.getMethod("hashCode");
			// The Object methods are kept so the proxy handler can spot hashCode and equals calls
			// and answer them from the wrapped listener.
			equalsMethod = Object.class.getMethod("equals", Object.class);

			//	Builder
			Builder._class = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");
			Builder.constructor = Builder._class.getConstructor(Context.class);

			Builder._Api = Class.forName("com.google.android.gms.common.api.Api");

			Builder.addApiMethod = Builder._class.getMethod("addApi", Builder._Api);
			// These parameter types come from GooglePlayServicesClient, whose init sets them
			// before it calls this method.
			Builder.addConnectionCallbacksMethod = Builder._class.getMethod("addConnectionCallbacks", GooglePlayServicesClient.connectionCallbacksClass);
			Builder.addOnConnectionFailedListenerMethod = Builder._class.getMethod("addOnConnectionFailedListener", GooglePlayServicesClient.onConnectionFailedListenerClass);
			Builder.buildMethod = Builder._class.getMethod("build");
		}
		catch(Throwable t)
		{
		}
	}

	public static boolean isSupported()
	{
		return (_GoogleApiClient != null);
	}

	/**
	 * Instances come from Builder.build, which wraps the object the library's builder returns.
	 */
	protected GoogleApiClient(Object wrapped)
	{
		this.wrapped = wrapped;
	}

	public void connect()
	{
		try
		{
			connectMethod.invoke(wrapped);
		}
		catch(Throwable t)
		{
		}
	}

	public void disconnect()
	{
		try
		{
			disconnectMethod.invoke(wrapped);
		}
		catch(Throwable t)
		{
		}
	}

	/**
	 * Returns the raw client so that reflective API calls, such as those in LocationClient and
	 * ActivityRecognitionClient, can pass it as their client argument.
	 */
	public Object getSelf()
	{
		return wrapped;
	}

	/**
	 * Chains the Builder steps. Each step swallows its own failure, so a failed build shows up
	 * only as a null return.
	 */
	public static GoogleApiClient create(Context context, Object api, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
	{
		try
		{
			//	Create GoogleApiClient
			return new GoogleApiClient.Builder(context).addApi(api).addConnectionCallbacks(callbacks).addOnConnectionFailedListener(listener).build();
		}
		catch(Throwable t)
		{
		}

		return null;
	}

	private static class OnStatusCallbackListenerProxy implements InvocationHandler
	{
		public static Object create(OnStatusCallbackListener listener)
		{
			// Builds a proxy of the library's result-callback interface that reports to the given
			// listener.
			return Proxy.newProxyInstance(resultCallbackClass.getClassLoader(), new Class[]{ resultCallbackClass }, new OnStatusCallbackListenerProxy(listener));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			// hashCode and equals are answered from the wrapped listener, so two proxies built
			// around equal listeners hash and compare alike.
			try
			{
				// onResult receives a Status result whose status code is passed on; if reading it
				// throws, the catch below swallows it and null is returned.
				if(method.equals(onResultMethod))
				{
					//	onStatusCallback
					listener.onResult((Integer)getStatusCodeMethod.invoke(args[0]));
				}
				else if(method.equals(hashCodeMethod))
				{
					//	hashCode
					return listener.hashCode();
				}
				else if(method.equals(equalsMethod))
				{
					try
					{
						//	equals
						OnStatusCallbackListenerProxy p = (OnStatusCallbackListenerProxy)Proxy.getInvocationHandler(args[0]);
						return listener.equals(p.listener);
					}
					catch(Exception e)
					{
						return false;
					}
				}
				else
				{
					return method.invoke(resultCallbackClass, args);
				}
			}
			catch(Throwable t)
			{
			}

			// Reached after onResult, which returns nothing, and after any swallowed failure.
			return null;
		}

		private OnStatusCallbackListenerProxy(OnStatusCallbackListener listener)
		{
			super();

			this.listener = listener;
		}

		private OnStatusCallbackListener listener;
	}

	public interface OnStatusCallbackListener
	{
		public void onResult(int status);
	}

	/**
	 * Registers a proxy so the listener receives the status code when the pending result
	 * completes. If registration fails, nothing is ever reported.
	 */
	public static void setCallbackPendingResultStatus(Object pendingResult, OnStatusCallbackListener listener)
	{
		try
		{
			setResultCallbackMethod.invoke(pendingResult, OnStatusCallbackListenerProxy.create(listener));
		}
		catch(Throwable t)
		{
		}
	}

	/**
	 * Blocks in await, then reads the code from the returned status object.
	 */
	public static int awaitPendingResultStatus(Object pendingResult)
	{
		try
		{
			Object status = awaitMethod.invoke(pendingResult);

			return (Integer)getStatusCodeMethod.invoke(status);
		}
		catch(Throwable t)
		{
		}

		// Returned when awaiting or reading the code fails, for example for a null pending result.
		return 13;
	}

	/**
	 * Non-null once init found the client class. isSupported reads it, and the location wrappers
	 * use it as a parameter type in their method lookups.
	 */
	public static Class<?> _GoogleApiClient;

	private static Class<?> pendingResultClass;
	private static Class<?> resultCallbackClass;
	private static Class<?> statusClass;
	private static Method onResultMethod;
	private static Method hashCodeMethod;
	private static Method equalsMethod;

	private static Method connectMethod;
	private static Method disconnectMethod;

	private static Method awaitMethod;
	private static Method setResultCallbackMethod;
	private static Method getStatusCodeMethod;

	private Object wrapped;

	/**
	 * Wraps the library's builder. Each add step adapts callbacks to proxies before passing them
	 * on, and returns this so the calls chain even when one step fails.
	 */
	public static class Builder
	{
		public Builder(Context context)
		{
			try
			{
				// If this throws, builder stays null, every later step fails quietly, and build
				// returns null.
				builder = constructor.newInstance(context);
			}
			catch(Throwable t)
			{
			}
		}

		public Builder addApi(Object api)
		{
			try
			{
				addApiMethod.invoke(builder, api);
			}
			catch(Throwable t)
			{
			}

			return this;
		}

		public Builder addConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks)
		{
			try
			{
				addConnectionCallbacksMethod.invoke(builder, GooglePlayServicesClient.ConnectionCallbacksProxy.create(callbacks));
			}
			catch(Throwable t)
			{
			}

			return this;
		}

		public Builder addOnConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener listener)
		{
			try
			{
				addOnConnectionFailedListenerMethod.invoke(builder, GooglePlayServicesClient.OnConnectionFailedListenerProxy.create(listener));
			}
			catch(Throwable t)
			{
			}

			return this;
		}

		public GoogleApiClient build()
		{
			try
			{
				return new GoogleApiClient(buildMethod.invoke(builder));
			}
			catch(Throwable t)
			{
			}

			return null;
		}

		public static Class<?> _class;
		public static Class<?> _Api;

		private static Method addApiMethod;
		private static Method addConnectionCallbacksMethod;
		private static Method addOnConnectionFailedListenerMethod;
		private static Method buildMethod;
		private static Constructor<?> constructor;
		private Object builder;
	}
}
