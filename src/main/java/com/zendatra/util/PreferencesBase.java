/*
 * Keeps a typed in-memory copy of chosen SharedPreferences entries. Each key is first registered
 * with add, giving its class and default. reload then reads every registered key into values_
 * through read, which picks the storage format from the class. The protected getters cast from
 * that cache, so they return null until reload has run, while set updates the cache and writes
 * through PreferencesHelper. Double, enum and JSON values are stored as strings and converted back
 * when read.
 */
package com.zendatra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatra.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PreferencesBase 
{
	private final Context context_;
	
	/**
	 * The registered class of each key decides how read and set convert its value.
	 */
	private Map<String, Class<?> > preferences_ = new HashMap<String, Class<?>>();
	
	/**
	 * Defaults are used only by read, when the key is missing from storage.
	 */
	private Map<String, Object> defaults_ = new HashMap<String, Object>();
	private Map<String, Object> values_ = new HashMap<String, Object>();
	
	private final PreferencesHelper helper_;

	
	public PreferencesBase( Context context )
	{
		context_ = context;
		helper_ = new PreferencesHelper( context_ );
	}
	
	/**
	 * Registering a key again replaces its class and default; the cache is not touched until
	 * reload.
	 */
	public void add( Class<?> clazz, String preferenceRawKey, Object defaultValue )
	{
		preferences_.put( preferenceRawKey, clazz );
		defaults_.put( preferenceRawKey, defaultValue );
	}
	
	protected Integer getInt( String key ) 
	{
		return (Integer) values_.get( key );
	}
	
	protected Double getDouble( String key ) 
	{
		return (Double) values_.get( key );
	}
	
	protected String getString( String key ) 
	{
		return (String) values_.get( key );
	}
	
	protected JSONObject getJSON( String key ) 
	{
		// A cached String is parsed here, and text that fails to parse gives null.
		Object obj = values_.get( key );
		if ( obj == null )
			return null;
		if ( obj instanceof String )
			return tryMakeJSON( (String)obj );
			
		return (JSONObject) values_.get( key );
	}
	
	private JSONObject tryMakeJSON(String string) 
	{
		try
		{
			return new JSONObject( string );
		}
		catch (Exception e) 
		{
			return null;
		}
	}

	protected Boolean getBoolean( String key ) 
	{
		return (Boolean) values_.get( key );
	}
	
	protected boolean getBoolean( String key, boolean defaultValue ) 
	{
		// Returns the default when the key has no cached value, for example before reload has run.
		Object value = values_.get( key );
		if ( value == null)
			return defaultValue;
		
		return (Boolean) value;
	}

	protected Enum<?> getEnum( String key ) 
	{
		return (Enum<?>) values_.get( key );
	}

	@SuppressWarnings("unchecked")
	private void init()
	{
	    // Rebuilt from scratch, so after reload the cache holds exactly the registered keys as
	    // read from storage.
	    values_ = new HashMap<String, Object>();
	    
		SharedPreferences preferences = helper_.getPreferences();
	    for ( Map.Entry<String, Class<?>> entry : preferences_.entrySet() ) 
    		values_.put( entry.getKey(), read( preferences, entry.getKey() ) );
	}
	
	public void reload()
	{
		init();
	}

	public PreferencesHelper getHelper() 
	{
		return helper_;
	}
	
	@SuppressWarnings("unchecked")
	protected void set(String key, Object value)
	{
		// The key must have been registered with add. Branch order matters because
		// isAssignableFrom also accepts supertypes, so a key registered as Object takes the
		// Boolean branch.
		Class clazz = preferences_.get( key );
		values_.put( key, value );
		// Double and JSON values are saved through toString and enums through name(), so 2.5 is
		// stored as "2.5" and read parses it back.
		if ( clazz.isAssignableFrom( Boolean.class ) )
			helper_.setBoolean( key, (Boolean) value );
		else if ( clazz.isAssignableFrom( String.class ) )
			helper_.setString( key, (String) value );
		else if ( clazz.isAssignableFrom( Double.class ) )
			helper_.setString( key, value != null ? value.toString() : null );
		else if ( clazz.isAssignableFrom( Integer.class ))
			helper_.setInt( key, (Integer) value );
		else if ( clazz.isEnum() )
			helper_.setString( key, value != null ? ((Enum<?>)value).name() : null );
		else if ( clazz.isAssignableFrom( JSONObject.class ))
			helper_.setString( key, value != null ? value.toString() : null );
		else 
			throw new RuntimeException("Unhandled type: " + clazz);
	}
	
	@SuppressWarnings("unchecked")
	private Object read(SharedPreferences preferences, String key)
	{
		Class clazz = preferences_.get( key );
		// Boolean and Integer defaults are unboxed by the SharedPreferences getters, so those keys
		// need a non-null default.
		if ( clazz.isAssignableFrom( Boolean.class ) )
		{
			Boolean defaultValue = (Boolean) defaults_.get( key );
			return preferences.getBoolean( key, defaultValue );
		} 
		else if ( clazz.isAssignableFrom( String.class ) )
		{
			String defaultValue = (String) defaults_.get( key );
			return preferences.getString( key, defaultValue );
		}
		else if ( clazz.isAssignableFrom( Double.class ) )
		{
			Double defaultValue = (Double) defaults_.get( key ); 
			// A Double is kept as text; a missing value with no default gives null without any
			// parse.
			String value = preferences.getString( key,  defaultValue == null ? null : defaultValue.toString() );
			if ( value != null )
				return Double.parseDouble( value );
			else
				return null;
		}
		else if ( clazz.isAssignableFrom( Integer.class ) )
		{
			Integer defaultValue = (Integer) defaults_.get( key );
			return preferences.getInt( key, defaultValue );
		}
		else if ( clazz.isAssignableFrom( JSONObject.class ))
		{
			Object defaultValue = defaults_.get( key );
			String valueStr = preferences.getString( key, defaultValue == null ? null : defaultValue.toString());
			return valueStr == null ? valueStr : new JSONObject( valueStr );
		}
		else if ( clazz.isEnum() )
		{
			Enum defaultValue = (Enum) defaults_.get( key );
			String valueStr = preferences.getString( key, defaultValue == null ? null : defaultValue.name() );
			// The stored name must match one of the enum's constants for Enum.valueOf to succeed.
			return valueStr == null ? null : Enum.valueOf( (Class) castEnum(clazz), valueStr );
		}
		else 
			throw new RuntimeException( "Unhandled type: " + clazz );
	}
	
	protected Context getContext() 
	{
		return context_;
	}
	
	/**
	 * Unchecked cast that lets the raw class satisfy the Enum bound of Enum.valueOf.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Enum<T>> Class<T> castEnum(Class<?> clazz) {
	    return (Class<T>) clazz;
	}

}
