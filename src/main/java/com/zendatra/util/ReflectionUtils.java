/*
 * Reads a field by reflection, private ones included, and returns null on any lookup or access
 * failure.
 */
package com.zendatra.util;

import java.lang.reflect.Field;

public class ReflectionUtils 
{
	public static <T, R> R getField(Class<T> objectClass, Class<R> returnClass, T object, String fieldName) 
	{
		try
		{
			// getDeclaredField finds only fields declared on this exact class, not inherited ones.
			Field objectField = objectClass.getDeclaredField(fieldName);
		    objectField.setAccessible(true);
		    // The cast is unchecked under erasure, so a wrong returnClass surfaces as a
		    // ClassCastException at the caller, outside this catch.
		    return (R) objectField.get(object);
		}
		catch ( Exception e )
		{
			return null;
		}
	}
	
	
	public static Object getField(Object obj, String fullObjectClassPath, String fieldName) 
	{
		try
		{ 
			Class<?> objectClass = Class.forName(fullObjectClassPath);
		    Field objectField = objectClass.getDeclaredField(fieldName);
		    objectField.setAccessible(true);
		    return objectField.get(obj);
		}catch ( Exception e )
		{
			return null;
		}
		
	}

}
