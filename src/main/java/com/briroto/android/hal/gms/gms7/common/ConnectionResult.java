/*
 * Wraps a Play services connection-result object that is reached only through reflection, and
 * exposes its error code through the shared ConnectionResult base type. init must succeed first,
 * because getErrorCode uses the class and method that init caches.
 */
package com.briroto.android.hal.gms.gms7.common;

import java.lang.reflect.Method;

public class ConnectionResult extends com.briroto.android.hal.gms.common.ConnectionResult
{
	public static boolean init()
	{
		try
		{
			_ConnectionResult = Class.forName("com.google.android.gms.common.ConnectionResult");

			getErrorCodeMethod = _ConnectionResult.getMethod("getErrorCode");

			return true;
		}
		catch(Throwable t)
		{
		}

		return false;
	}

	public static boolean isSupported()
	{
		return (_ConnectionResult != null);
	}

	public ConnectionResult(Object result)
	{
		this.result = result;
	}

	@Override
	public int getErrorCode()
	{
		try
		{
			//	ConnectionResult.getErrorCode
			return (Integer)getErrorCodeMethod.invoke(result);
		}
		catch(Throwable t)
		{
		}

		// Returned when the reflective call fails, for example when init never succeeded or the
		// wrapped result is null.
		return 8;
	}

	public static Class<?> _ConnectionResult;

	private Object result = null;

	private static Method getErrorCodeMethod;
}
