/*
 * Caches the SharedPreferences handle after first use, and each setter opens its own edit and
 * commits exactly one value.
 */
package com.zendatra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Used to access the shared preferences of the app, the default ones unless a key is given
 */
public class PreferencesHelper 
{
	private final Context context_;
	private final String preferencesKey_;
	
	/**
	 * Null until the first getPreferences call, then reused by every setter.
	 */
	private SharedPreferences preferences_;
	
	public PreferencesHelper( Context context, String preferencesKey )
	{
		context_ = context;
		preferencesKey_ = preferencesKey;
	}
	
	public PreferencesHelper( Context context )
	{
		context_ = context;
		preferencesKey_ = null; 
	}
	

	public void setBoolean(String key, Boolean value)
	{
		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( key, value );
		// commit writes synchronously before returning; its success flag is not checked.
		editor.commit();
	}
	
	public void setInt(String key, Integer value)
	{
		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// putInt takes a primitive int, so value must not be null; the same holds for setBoolean.
		editor.putInt( key, value );
		editor.commit();
	}

	public void setString(String key, String value) 
	{
		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString( key, value );
		editor.commit();
	}
	
	public SharedPreferences getPreferences() 
	{
		if ( preferences_ == null )
		{
			// The mode 0 passed to getSharedPreferences below is Context.MODE_PRIVATE.
			if ( preferencesKey_ == null )
				preferences_ = PreferenceManager.getDefaultSharedPreferences(context_);
			else
				preferences_ = context_.getSharedPreferences( preferencesKey_, 0 );
		}
		
		return preferences_;
	}
	
}
