/*
 * Implements activity recognition on the Play services client API through reflection. init reads
 * the API token and the recognition API object from static fields and looks up that object's
 * request and remove methods. Each instance builds its own client with the token, and every update
 * call goes through the shared recognition API object with this instance's raw client. The
 * constructor and the calls read the fields init sets, so init must run first.
 */
package com.briroto.android.hal.gms.gms7.location;

import android.app.PendingIntent;
import android.content.Context;

import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.gms7.common.GoogleApiClient;
import com.briroto.android.hal.gms.location.ActivityRecognitionResult;
import com.briroto.android.hal.gms.location.DetectedActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityRecognitionClient extends com.briroto.android.hal.gms.location.ActivityRecognitionClient
{
	public static boolean init()
	{
		try
		{
			DetectedActivity.init();
			ActivityRecognitionResult.init();

			// Called here because the method lookups below need GoogleApiClient._GoogleApiClient
			// as a parameter type.
			GoogleApiClient.init();

			//	ActivityRecognition
			Class<?> activityRecognition = Class.forName("com.google.android.gms.location.ActivityRecognition");

			Field f1 = activityRecognition.getField("API");
			// Static fields, so get takes null as the instance.
			api = f1.get(null);

			Field f2 = activityRecognition.getField("ActivityRecognitionApi");
			activityRecognitionApi = f2.get(null);

			//	ActivityRecognitionApi
			Class<?> activityRecognitionApiClass = activityRecognitionApi.getClass();

			// Looked up on the runtime class of the API object, with a primitive long for the
			// interval.
			requestActivityUpdatesMethod = activityRecognitionApiClass.getMethod("requestActivityUpdates", GoogleApiClient._GoogleApiClient, Long.TYPE, PendingIntent.class);
			removeActivityUpdatesMethod = activityRecognitionApiClass.getMethod("removeActivityUpdates", GoogleApiClient._GoogleApiClient, PendingIntent.class);

			return true;
		}
		catch(Throwable t)
		{
		}

		return false;
	}

	public static boolean isSupported(Context context)
	{
		// The answer depends only on whether the client class was found.
		return GoogleApiClient.isSupported();
	}

	public ActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
	{
		// client is null if create fails. connect and disconnect call it without a check, while
		// the update methods catch the resulting exception.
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
	public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent)
	{
		try
		{
			// The interval is boxed for the reflective call and unboxed to the long parameter
			// found in init.
			requestActivityUpdatesMethod.invoke(activityRecognitionApi, client.getSelf(), detectionIntervalMillis, callbackIntent);
		}
		catch(Throwable t)
		{
		}
	}

	@Override
	public void removeActivityUpdates(PendingIntent callbackIntent)
	{
		try
		{
			removeActivityUpdatesMethod.invoke(activityRecognitionApi, client.getSelf(), callbackIntent);
		}
		catch(Throwable t)
		{
		}
	}

	private static Object api;
	private static Object activityRecognitionApi;
	private static Method requestActivityUpdatesMethod;
	private static Method removeActivityUpdatesMethod;

	private GoogleApiClient client = null;
}
