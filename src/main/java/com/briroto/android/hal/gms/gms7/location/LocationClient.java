/*
 * Provides location updates, the last known location and geofence registration on the Play
 * services fused-location and geofencing APIs, all reached through reflection. init caches the API
 * token, both API objects and their methods in static fields. Each instance builds a
 * GoogleApiClient with that token and passes its raw client to every call. Location listeners are
 * wrapped in proxies of the library's listener interface, and geofence calls attach an ignoring
 * status callback to the returned pending result. Failures are swallowed, so callers see no
 * exceptions, and getLastLocation returns null.
 */
package com.briroto.android.hal.gms.gms7.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.gms7.common.GoogleApiClient;
import com.briroto.android.hal.gms.location.Geofence;
import com.briroto.android.hal.gms.location.LocationListener;
import com.briroto.android.hal.gms.location.LocationRequest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

public class LocationClient extends com.briroto.android.hal.gms.location.LocationClient
{
	public static boolean init()
	{
		try
		{
			// The lookups below use GoogleApiClient._GoogleApiClient and
			// LocationRequest._LocationRequest as parameter types, so both classes must already be
			// loaded.
			locationListenerClass = Class.forName("com.google.android.gms.location.LocationListener");

			onLocationChangedMethod = locationListenerClass.getMethod("onLocationChanged", Location.class);

			hashCodeMethod = Object.class.getMethod("hashCode");
			// Kept so LocationListenerHandler can spot hashCode and equals calls and answer them
			// from the wrapped listener.
			equalsMethod = Object.class.getMethod("equals", Object.class);

			Class<?> locationServices = Class.forName("com.google.android.gms.location.LocationServices");

			Field f1 = locationServices.getField("API");
			api = f1.get(null);

			Field f2 = locationServices.getField("FusedLocationApi");
			fusedLocationApi = f2.get(null);

			requestLocationUpdatesMethod = fusedLocationApi.getClass().getMethod("requestLocationUpdates", GoogleApiClient._GoogleApiClient, LocationRequest._LocationRequest, locationListenerClass);
			removeLocationUpdatesMethod = fusedLocationApi.getClass().getMethod("removeLocationUpdates", GoogleApiClient._GoogleApiClient, locationListenerClass);
			getLastLocationMethod = fusedLocationApi.getClass().getMethod("getLastLocation", GoogleApiClient._GoogleApiClient);

			Field f3 = locationServices.getField("GeofencingApi");
			geofencingApi = f3.get(null);

			// Looked up after the fused-location methods. If a geofencing step throws, the
			// location methods stay set while this one stays null.
			addGeofencesMethod = geofencingApi.getClass().getMethod("addGeofences", GoogleApiClient._GoogleApiClient, List.class, PendingIntent.class);
			removeGeofencesMethod = geofencingApi.getClass().getMethod("removeGeofences", GoogleApiClient._GoogleApiClient, List.class);
			geofencingApi.getClass().getMethod("removeGeofences", GoogleApiClient._GoogleApiClient, PendingIntent.class);

			return true;
		}
		catch(Throwable t)
		{
		}

		return false;
	}

	/**
	 * Returns true if device location provider has Geofencing supported.
	 * @param context The Context object.
	 * @return True if device location provider has Geofencing supported, otherwise false.
	 */
	public static boolean isGeofencingSupported(Context context)
	{
		// For example, if the GeofencingApi field lookup fails after the fused-location methods
		// were found, this returns false while isLocationSupported returns true.
		return isSupported(context) && (addGeofencesMethod != null);
	}

	/**
	 * Returns true if device location provider has Location supported.
	 * @param context The Context object.
	 * @return True if device location provider has Location supported, otherwise false.
	 */
	public static boolean isLocationSupported(Context context)
	{
		// True only when the first fused-location method lookup in init completed.
		return isSupported(context) && (requestLocationUpdatesMethod != null);
	}

	/**
	 * Returns true if device has location provider supported.
	 * @param context The Context object.
	 * @return True if device has location provider supported, otherwise false.
	 */
	public static boolean isSupported(Context context)
	{
		return GoogleApiClient.isSupported();
	}

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
	{
		client = GoogleApiClient.create(context, api, callbacks, listener);
	}

	@Override
	public void connect()
	{
		client.connect();
	}

	@Override
	public void disconnect()
	{
		client.disconnect();
	}

	@Override
	public void requestLocationUpdates(LocationRequest request, LocationListener listener)
	{
		try
		{
			// The listener is wrapped in a new proxy, and request.getRequest supplies the library
			// request object.
			requestLocationUpdatesMethod.invoke(fusedLocationApi, client.getSelf(), request.getRequest(), LocationListenerHandler.create(listener));
		}
		catch(Throwable t)
		{
		}
	}


	@Override
	public void removeLocationUpdates(LocationListener listener)
	{
		try
		{
			// A fresh proxy is built here rather than reusing the registered one. Two proxies over
			// the same listener answer hashCode and equals identically, because both forward to
			// that listener.
			removeLocationUpdatesMethod.invoke(fusedLocationApi, client.getSelf(), LocationListenerHandler.create(listener));
		}
		catch(Throwable t)
		{
		}
	}

	@Override
	public void addGeofences(List<Geofence> geofences, PendingIntent callbackIntent)
	{
		try
		{
			// Each Geofence is unwrapped to its library object through self. A null list throws
			// before anything is sent.
			List<Object> geofenceList = new Vector<Object>(geofences.size());
			for(Geofence geofence : geofences)
			{
				geofenceList.add(geofence.self());
			}

			Object result = addGeofencesMethod.invoke(geofencingApi, client.getSelf(), geofenceList, callbackIntent);
			// The pending result's status arrives in the callback below and is not acted on.
			GoogleApiClient.setCallbackPendingResultStatus(result, new GoogleApiClient.OnStatusCallbackListener()
			{
				@Override
				public void onResult(int status)
				{
					//	pass, currently no error handling
				}
			});
		}
		catch(Throwable t)
		{
		}
	}

	@Override
	public void removeGeofences(List<String> requestIds)
	{
		try
		{
			// Request ids pass through unchanged as the List parameter.
			Object result = removeGeofencesMethod.invoke(geofencingApi, client.getSelf(), requestIds);
			GoogleApiClient.setCallbackPendingResultStatus(result, new GoogleApiClient.OnStatusCallbackListener()
			{
				@Override
				public void onResult(int status)
				{
					//	pass, currently no error handling
				}
			});
		}
		catch(Throwable t)
		{
		}
	}

	@Override
	public Location getLastLocation()
	{
		try
		{
			// Returns null on any failure, including a null client.
			return (Location)getLastLocationMethod.invoke(fusedLocationApi, client.getSelf());
		}
		catch(Throwable t)
		{
		}

		return null;
	}

	private static Class<?> locationListenerClass;
	private static Method onLocationChangedMethod;
	private static Method hashCodeMethod;
	private static Method equalsMethod;

	private static Object api;
	private static Object fusedLocationApi;
	private static Object geofencingApi;

	private static Method requestLocationUpdatesMethod;
	private static Method removeLocationUpdatesMethod;

	private static Method addGeofencesMethod;
	private static Method removeGeofencesMethod;

	private static Method getLastLocationMethod;

	/*package*/ GoogleApiClient client = null;

	/**
	 * Proxy handler that turns the library's onLocationChanged calls into calls on the shared
	 * LocationListener.
	 */
	public static class LocationListenerHandler implements InvocationHandler
	{
		/**
		 * Each call makes a new proxy, so identity never matches between calls, and only equals
		 * and hashCode do.
		 */
		public static Object create(LocationListener listener)
		{
			return Proxy.newProxyInstance(locationListenerClass.getClassLoader(), new Class[]{ locationListenerClass }, new LocationListenerHandler(listener));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			try
			{
				// hashCode and equals are answered from the wrapped listener, so proxies around
				// equal listeners hash and compare alike.
				if(method.equals(onLocationChangedMethod))
				{
					//	LocationListener.onLocationChanged
					listener.onLocationChanged((Location)args[0]);
				}
				else if(method.equals(hashCodeMethod))
				{
					//	hashCode
					return listener.hashCode();
				}
				else if(method.equals(equalsMethod))
				{
					// A null, non-proxy or foreign-handler argument throws inside this block and
					// yields false.
					try
					{
						//	equals
						LocationListenerHandler p = (LocationListenerHandler)Proxy.getInvocationHandler(args[0]);
						return listener.equals(p.listener);
					}
					catch(Exception e)
					{
						return false;
					}
				}
				else
				{
					return method.invoke(locationListenerClass, args);
				}
			}
			catch(Throwable t)
			{
			}

			// Null is returned for onLocationChanged and after any swallowed failure.
			return null;
		}

		private LocationListenerHandler(LocationListener listener)
		{
			super();

			this.listener = listener;
		}

		private LocationListener listener;
	}
}
