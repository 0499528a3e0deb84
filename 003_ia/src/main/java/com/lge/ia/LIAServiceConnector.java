/*
 * Static registry of connected services, keyed by name. init stores the first context it gets and
 * creates the map. runService reuses a cached service that is or can be enabled, or else connects
 * through LGIntelligentAgent.connectLIAService and caches the service once it can be enabled.
 * Every outcome reaches the caller's listener through runWorker, with null on failure. finish
 * finishes each cached service, then clears the map and context so init can run again. runService
 * before init fails with NullPointerException because serviceMap is still null.
 */
package com.lge.ia;

import android.content.Context;

import com.lge.ia.exception.LIAConnectionException;
import com.lge.ia.util.Log;
import com.lge.ia.util.WorkerService;
import com.lge.ia.util.WorkerServiceHelper;

import java.util.Collection;
import java.util.HashMap;

public class LIAServiceConnector {
	static final String TAG = LIAServiceConnector.class.getSimpleName();
	
	
	private static Context context = null;
	static HashMap<String, LIAServiceBase> serviceMap = null;
	
	/**
	 * Log.open runs on every call, but only the first context is kept until finish resets it.
	 */
	public static synchronized void init(Context context) {
		Log.open("LIA_");
		if (LIAServiceConnector.context == null) {
			LIAServiceConnector.context = context;
			serviceMap = new HashMap<String, LIAServiceBase>();
		}
	}
	
	public static synchronized void finish() {
		if (serviceMap != null) {
			Collection<LIAServiceBase> col= serviceMap.values();
			for (LIAServiceBase service : col) {
				service.finish();
			}
			serviceMap.clear();
			serviceMap = null;
		}
		
		if (context != null) {
			LGIntelligentAgent.finish();
			context = null;
		}
		Log.close();
	}
	
	/**
	 * With no worker service, the runnable runs on the calling thread, and inside runService that
	 * means while the class lock is held.
	 */
	static void runWorker(WorkerService workerService, 
			Runnable runnable) {
		if (workerService == null) {
			runnable.run();
		} else {
			workerService.doWork(runnable);
		}
	}
	
	public static interface OnConnectedListener<T> {
		void onConnected(T service);
	}
	
	public synchronized static <T> void runService(String serviceName, 
			OnConnectedListener<T> onConnectedListener) {
		// A new worker service is created for each call of this overload.
		runService(serviceName, onConnectedListener, WorkerServiceHelper.newWorkerService());
	}

	// Reuses a cached service if it is (or can be) enabled; otherwise connects to the service anew.
	public synchronized static <T> void runService(final String serviceName, 
			final OnConnectedListener<T> listener, final WorkerService workerService) {
		boolean enabled = false;
		final LIAServiceBase service = serviceMap.get(serviceName);
		
		if (service != null) {
			// Short-circuit: enable is only attempted when isEnabled reports false, and both
			// return false if the connector is gone.
			if (service.isEnabled() || service.enable()) {
				enabled = true;
			}
		}
		
		if (enabled) {
			runWorker(workerService, new Runnable() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					listener.onConnected((T)service);
				}
			});
		} else {
			try {
				// The return value and the callback report failure on separate paths: a false
				// return is handled just below, while error and timeout come back through
				// onConnected(null).
				boolean ret = LGIntelligentAgent
						.connectLIAService(
								context,
								serviceName,
								new LGIntelligentAgent.OnConnectedListener() {
	
			
									@Override
									public void onError(Error error) {
										onConnected(null);
									}
			
			
									@Override
									public void onTimeout(long timeout) {
										onConnected(null);
									}
			
			
									@Override
									public void onConnected(final LIAServiceBase service) {
										if (service == null) {
											Log.e(TAG, "Can't connect LIAService (Critical Error) : "
													+ serviceName);
											runWorker(workerService, new Runnable() {
												
												@SuppressWarnings("unchecked")
												@Override
												public void run() {
													listener.onConnected((T)null);
												}
											});
											return;
										}
										
										boolean available = false;
										// A freshly connected service that cannot be enabled is
										// reported as null and is not cached.
										if (service.isEnabled() || service.enable()) {
											available = true;
										}
										
										if (!available) {
											Log.e(TAG, "Can't connect LIAService (Not Work) : "
													+ serviceName);
											runWorker(workerService, new Runnable() {
												
												@SuppressWarnings("unchecked")
												@Override
												public void run() {
													listener.onConnected((T)null);
												}
											});
											return;
										}
										
										// This replaces any entry under the same name, such as a
										// cached instance that could no longer be enabled.
										serviceMap.put(serviceName, service);
										
										runWorker(workerService, new Runnable() {
											
											@SuppressWarnings("unchecked")
											@Override
											public void run() {
												listener.onConnected((T)service);
											}
										});
									}
								});
				
				if (!ret) {
					Log.w(TAG, "Can't connect LIAService (Not Installed) : "
							+ serviceName);
					runWorker(workerService, new Runnable() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							listener.onConnected((T)null);
						}
					});
				}
			} catch (LIAConnectionException e) {
				Log.w(TAG, "runService - connectLIAService AgentConnectionException : " + e.getMessage());
				e.printStackTrace();
				runWorker(workerService, new Runnable() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						listener.onConnected((T)null);
					}
				});
			}
		}
	}
}
