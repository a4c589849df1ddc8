/*
 * Defers a Runnable either through a new Handler on the calling thread's Looper, or into the
 * doInBackground of an AsyncTaskWithCallback, where an optional callback receives the null result
 * from onPostExecute.
 */
package com.zendatra.util;

import android.os.Handler;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.task.AsyncTaskWithCallback;

public class RunLater 
{
	public static void run( Runnable code, int millis )
	{
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(code, millis);
	}
  
	public static void run( Runnable code )
	{
		// Still deferred: the code runs after messages already queued, never before this method
		// returns.
		new Handler().post(code);
	}
	
	public static void runAsynchronously( final Runnable code ) 
	{
		new AsyncTaskWithCallback<Void, Void, Void>() 
    	{ 
    	      @Override
    	      protected Void doInBackground(Void... params) 
    	      { 
    	    	  code.run();
    	    	  return null; 
    	      } 
    	}.execute();
	}
	
	public static void runAsynchronously( final Runnable code, final ActionCallbackInterface<Void> callback ) 
	{
		new AsyncTaskWithCallback<Void, Void, Void>() 
    	{ 
    	      @Override
    	      protected Void doInBackground(Void... params) 
    	      { 
    	    	  code.run();
    	    	  return null; 
    	      } 
    	      
		      @Override
			  protected void onPostExecute(Void result) 
		      {
		    	  super.onPostExecute(result);
		    	  // Receives null, the only result doInBackground produces.
		    	  callback.onCallback( result );
		      }
    	}.execute();
	}
}
