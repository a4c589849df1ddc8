/*
 * Finds network services of one DNS-SD type through Android's NsdManager and keeps the most
 * recently resolved one. The constructor fetches the manager and builds both listeners, so
 * discoverServices can start at once. A found service is resolved when its type matches and
 * isCorrectService accepts it, and a successful resolve stores it in service_ and then calls
 * serviceDiscovered. A lost service clears service_ when its name matches. Subclasses change which
 * service is chosen, and what happens next, by overriding isCorrectService and serviceDiscovered.
 */
package com.zendatra.util;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public class NsdService 
{
	public static final String TAG = "NsdService";
	
	private String serviceType_;
	
	/**
	 * Last resolved service; null until a resolve succeeds, and null again after that service is
	 * reported lost.
	 */
	private NsdServiceInfo service_;

	private NsdManager nsdManager_;
	private NsdManager.DiscoveryListener discoveryListener_;
	private NsdManager.ResolveListener resolveListener_;
	
	public NsdService(Context context, String serviceType)
	{
		serviceType_ = serviceType;
		// May be null, which discoverServices checks before using it.
		nsdManager_ = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
		initializeNsd();
	}
	
	public void discoverServices() 
	{
		if(nsdManager_ == null)
			return;
		
		nsdManager_.discoverServices( serviceType_, NsdManager.PROTOCOL_DNS_SD, discoveryListener_);
	}
	
	public void stopDiscovery()
	{
		// Passes the same listener object that discoverServices registered, since NsdManager
		// identifies the discovery to stop by its listener.
		nsdManager_.stopServiceDiscovery( discoveryListener_ );
	}
	
	public NsdServiceInfo getChosenServiceInfo() 
	{
		return service_;
	}
	
	private void initializeNsd() 
	{
		initializeResolveListener();
		initializeDiscoveryListener();
	}
	
	private void initializeDiscoveryListener() 
	{
		discoveryListener_ = new NsdManager.DiscoveryListener()	
		{
			// Called as soon as service discovery begins.
			@Override
			public void onDiscoveryStarted(String regType) 
			{
				Log.d(TAG, "Service discovery started");
			}

			@Override
			public void onServiceFound(NsdServiceInfo service) 
			{
				Log.d(TAG, "Service discovery success" + service);
				// Exceptions from isCorrectService or from starting the resolve are printed and
				// stay inside this callback.
				try 
				{
					// Check service type
					if (!service.getServiceType().equals(serviceType_)) 
						Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
					else if ( isCorrectService(service)) {
						// A listener serves one resolve at a time, so each service gets its own.
						initializeResolveListener();
						nsdManager_.resolveService(service, resolveListener_);
					}

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceLost(NsdServiceInfo service) 
			{
				// The lost service is a new object, so it is matched by name.
				if (service_ != null && service_.getServiceName().equals(service.getServiceName())) 
					service_ = null;
			}

			@Override
			public void onDiscoveryStopped(String serviceType) 
			{
				Log.i(TAG, "Discovery stopped: " + serviceType);
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) 
			{
				Log.e(TAG, "Discovery failed: Error code:" + errorCode);
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) 
			{
				Log.e(TAG, "Discovery failed: Error code:" + errorCode);
			}
		};
	}

	private void initializeResolveListener() 
	{
		resolveListener_ = new NsdManager.ResolveListener() 
		{
			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) 
			{
				Log.e(TAG, "Resolve failed" + errorCode);
			}

			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) 
			{
				Log.e(TAG, "Resolve Succeeded. " + serviceInfo);
				// Each successful resolve overwrites the field, so with several matching services
				// the last one resolved is kept.
				service_ = serviceInfo;
				// Runs after the field is set, so getChosenServiceInfo called from the hook
				// returns this service.
				serviceDiscovered( serviceInfo );
			}
		};		
		
		
	}
	
	protected boolean isCorrectService(NsdServiceInfo info) 
	{
		return true;
	}
	
	protected void serviceDiscovered(NsdServiceInfo serviceInfo) 
	{
		
	}
}
