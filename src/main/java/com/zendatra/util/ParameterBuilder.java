/*
 * Collects key-value pairs and renders them as a query-style string joined by "&", each pair
 * written as key=value from their toString, with null values dropped.
 */
package com.zendatra.util;

import java.util.ArrayList;
import java.util.List;

public class ParameterBuilder
{
	List<Parameter> parameters_ = new ArrayList<Parameter>();
	
	public ParameterBuilder()
	{
	}
	
	public ParameterBuilder( Object... keyValues ) 
	{
		// Reads the arguments as alternating keys and values, so they must come in pairs: ("a", 1,
		// "b", null) yields "a=1".
		for ( int i = 0; i< keyValues.length; i += 2 )
			add(  keyValues[i].toString() , keyValues[i+1]);
	}
	
	public void add( String key, Object value ) 
	{
		if (value == null)
			return;
		
		parameters_.add( new Parameter( key, value ) );
	}
	
	public boolean isEmpty() 
	{
		return parameters_.isEmpty();
	}
	
	@Override
	public String toString() 
	{
		return StringUtils.join(parameters_, "&");
	}
	
	class Parameter
	{
		private String key_;
		private Object value_;
		
		Parameter( String key, Object value ) 
		{
			key_ = key;
			value_ = value;
		}
		
		public String toString() 
		{
			return String.format( "%s=%s", key_, value_);
		}
	}
}
