/*
 * Reads a geofencing event out of an Intent through reflection and exposes its error state,
 * transition and triggering geofences through the shared GeofencingEvent interface. init must
 * first look up the static factory and the getters. The constructor then parses the Intent once,
 * and each getter queries that parsed event, swallowing failures and returning its own fallback.
 */
package com.briroto.android.hal.gms.gms7.location;

import android.content.Intent;

import com.briroto.android.hal.gms.location.Geofence;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class GeofencingEvent implements com.briroto.android.hal.gms.location.LocationClient.GeofencingEvent
{
	public static boolean init()
	{
		try
		{
			geofencingEventClass = Class.forName("com.google.android.gms.location.GeofencingEvent");

			hasErrorMethod = geofencingEventClass.getMethod("hasError");
			getErrorCodeMethod = geofencingEventClass.getMethod("getErrorCode");
			getGeofenceTransitionMethod = geofencingEventClass.getMethod("getGeofenceTransition");
			getTriggeringGeofencesMethod = geofencingEventClass.getMethod("getTriggeringGeofences");
			fromIntentMethod = geofencingEventClass.getMethod("fromIntent", Intent.class);

			return true;
		}
		catch(Throwable t)
		{
		}

		return false;
	}

	public GeofencingEvent(Intent intent)
	{
		try
		{
			// A static factory, so null is the target. On failure event stays null, and every
			// getter returns its fallback.
			event = fromIntentMethod.invoke(null, intent);
		}
		catch(Throwable t)
		{
		}
	}

	@Override
	public boolean hasError()
	{
		try
		{
			//	GeofencingEvent.hasError
			return (Boolean)hasErrorMethod.invoke(event);
		}
		catch(Throwable t)
		{
		}

		// An unreadable event is reported as an error.
		return true;
	}

	@Override
	public Integer getErrorCode()
	{
		try
		{
			//	GeofencingEvent.getErrorCode
			return (Integer)getErrorCodeMethod.invoke(event);
		}
		catch(Throwable t)
		{
		}

		// Null rather than a number marks that no code could be read.
		return null;
	}

	@Override
	public int getGeofenceTransition()
	{
		try
		{
			//	GeofencingEvent.getGeofenceTransition
			return (Integer)getGeofenceTransitionMethod.invoke(event);
		}
		catch(Throwable t)
		{
		}

		// 0 when the transition cannot be read.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Geofence> getTriggeringGeofences()
	{
		try
		{
			//	GeofencingEvent.getTriggeringGeofences
			List<Object> geofenceList = (List<Object>)getTriggeringGeofencesMethod.invoke(event);

			// Each library geofence is wrapped in a Geofence. An empty list gives an empty result,
			// and a null list throws inside the try, so the method returns null.
			List<Geofence> geofences = new Vector<Geofence>(geofenceList.size());
			for(Object geofence : geofenceList)
			{
				geofences.add(new Geofence(geofence));
			}

			return geofences;
		}
		catch(Throwable t)
		{
		}

		return null;
	}

	private static Class<?> geofencingEventClass;

	private static Method hasErrorMethod;
	private static Method getErrorCodeMethod;
	private static Method getGeofenceTransitionMethod;
	private static Method getTriggeringGeofencesMethod;
	private static Method fromIntentMethod;

	private Object event = null;
}
