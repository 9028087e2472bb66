package com.briroto.android.lib;

import com.briroto.android.api.GHealthReport;
import com.briroto.android.core.GPrimitive;

/**
 *	Class Health Report(name, value).
 */
class HealthReport implements GHealthReport
{

	/**
	 *	Constructor.
	 */
	public HealthReport( String name, GPrimitive value )
	{
		// Pairs a metric name with a value; both are stored exactly as given, with no checks.
		_name = name;
		_value = value;
	}

	/**
	 *	@see GHealthReport#getName()
	 */
	@Override
	public String getName()
	{
		return _name;
	}
	
	
	/**
	 *	@see GHealthReport#getValue()
	 */
	@Override
	public GPrimitive getValue()
	{
		return _value;
	}
	
	
	/** Metric name */
	private String _name;
	/** Metric value */
	private GPrimitive _value;
}
