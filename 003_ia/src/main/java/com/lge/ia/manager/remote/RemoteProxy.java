/*
 * Binds to a remote service named by an intent action, keeps the RemoteConnector it receives, and
 * forwards task lookups and runs through it. connect() builds a proxy that starts and binds the
 * service at once. On the first good connection, onServiceConnected links a death recipient,
 * stores the connector, reads the task properties and hands them to the listener. While no
 * connector is held, getTask and runTask fail but start a bind if none is pending; binder death
 * rebinds unless disconnect() has run. The public methods and the death handler lock the proxy,
 * but the ServiceConnection callbacks do not.
 */
package com.lge.ia.manager.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

import java.util.List;
import java.util.NoSuchElementException;

public class RemoteProxy {
	private static final String TAG = RemoteProxy.class.getSimpleName();
	
	/**
	 * Static, so it holds the context from the most recent connect() call. Each proxy keeps its own
	 * in ownContext.
	 */
	private static Context context;
	/**
	 * Used for every start, bind, unbind and stop, so a later connect() with another context does
	 * not change where this proxy unbinds.
	 */
	private final Context ownContext;
	/**
	 * Serves both as the Intent action for start, bind and stop and as the name that
	 * getPackageName() returns.
	 */
	private String intentAction;
	
	/**
	 * connectToRemoteService treats a non-null connector as connected. It is set only in
	 * onServiceConnected and cleared by disconnect, binder death and onServiceDisconnected.
	 */
	private RemoteConnector connector;
	/**
	 * Self reference passed to the listener callbacks; disconnect() clears it.
	 */
	private RemoteProxy me;
	
	private OnConnectionListener listener;
	
	/**
	 * True from the start of a bind until a usable connector is stored, the bind fails, the
	 * service disconnects or disconnect() runs; it stops repeated getTask/runTask calls from
	 * binding twice.
	 */
	private volatile boolean connecting = false;
	/**
	 * True until the first successful property read reaches the listener, so any later rebind of
	 * the same proxy skips getProperties and onConnected.
	 */
	private volatile boolean registration = true;
	/**
	 * Set by disconnect() and cleared when a new bind starts, so a death noticed after disconnect()
	 * rebinds nothing.
	 */
	private boolean released = false;
	
	/**
	 * The static context must be set before construction because the constructor copies it. The
	 * new proxy is not returned; callers receive it only through listener.onConnected.
	 */
	public static void connect(Context context, String action, OnConnectionListener listener) {
		RemoteProxy.context = context;
		new RemoteProxy(action, listener);
	}
	
	/**
	 * Binding starts here, but its false result is ignored because the connector only arrives
	 * later, in onServiceConnected.
	 */
	private RemoteProxy(String action, OnConnectionListener l) {
		me = this;
		intentAction = action;
		ownContext = context;
		
		listener = l;
		
		connectToRemoteService();
	}

	/**
	 * Returns null while no connector is held, even when this call has just started a bind, so
	 * callers must retry after the connection arrives; a failing remote call also gives null.
	 */
	public synchronized TaskConnector getTask(String taskName) {
		Log.d(TAG, String.format("getTask(%s / %s) - Thread(%d)", taskName, intentAction, Thread.currentThread().getId()));
		
		if(connectToRemoteService() == false) {
			Log.w(TAG, "can't get Task, there is no connection to " + taskName + "(intentAction: " + intentAction + ")");
			return null;
		}			
		
		TaskConnector taskConnector = null;
		try {
			taskConnector = connector.getTask(taskName);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception! getTask() fail! : " + e.getLocalizedMessage());
		}
		
		return taskConnector;
	}

	/**
	 * TRUE only when a connector is held and the remote runTask returns without an exception;
	 * every other path gives FALSE.
	 */
	public synchronized Boolean runTask(String taskName) {
		if(connectToRemoteService() == false) {
			Log.w(TAG, "can't run Task, there is no connection to " + taskName + "(intentAction: " + intentAction + ")");
			return Boolean.FALSE;
		}
		
		try {
			connector.runTask(taskName);
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception! runTask() fail! : " + e.getLocalizedMessage());
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * The listener is cleared first so that no later callback reports to it. released is set so
	 * that a binderDied arriving afterwards does not rebind.
	 */
	public synchronized void disconnect() {
		Log.d(TAG, String.format("disconnect(%s) - Thread(%d)", intentAction, Thread.currentThread().getId()));
		
		listener = null;
		
		if(connector != null) {
			try {
				// unlinkToDeath throws NoSuchElementException when the recipient is not linked,
				// for example after binderDied has already unlinked it.
				connector.asBinder().unlinkToDeath(deathRecipient, 0);
			} catch (NoSuchElementException nsee) {
				Log.d(TAG, "Not registerd death recipient! Binder is alive!");
			}
			
			connector = null;
		}
		
		connecting = false;
		released = true;
		me = null;
		// unbindService throws IllegalArgumentException when the connection is not bound, as on a
		// second disconnect() call.
		try {
	        ownContext.unbindService(connection);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "try unbindService() on already disconnected service");
		}
        // The service was started as well as bound, and unbinding does not stop a started service.
        ownContext.stopService(new Intent(intentAction));
        
        connector = null;
	}
	
	/**
	 * Has three outcomes: true when a connector is already held; false after starting a new bind;
	 * false while a bind is still pending. Success therefore arrives only through
	 * onServiceConnected.
	 */
	private boolean connectToRemoteService() {
		if(connector == null) {
			if(connecting == false) {
				Log.d(TAG, "start bindService! connect to " + intentAction);
				
				connecting = true;
				released = false;
				
				ownContext.startService(new Intent(intentAction));
				// BIND_WAIVE_PRIORITY keeps the binding from raising the service process's
				// priority. When bindService returns false, connecting is reset so the next call
				// tries again.
				if(ownContext.bindService(new Intent(intentAction), connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY) == false) {
					Log.e(TAG, "bindService() fail");
					connecting = false;
					
					return false;
				}
				
				Log.d(TAG, "connecting.. " + intentAction);
			} else {
				//Remoteprocess is in booting, not yat connected to remote
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * When the remote process dies, drops the connector and rebinds at once, unless disconnect() ran
	 * since the last bind. Because registration is already false, the listener is not told again.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
	    public void binderDied() {
	    	// Locks the proxy so that clearing and rebinding cannot interleave with getTask,
	    	// runTask or disconnect.
	    	synchronized (RemoteProxy.this) {
			Log.w(TAG, "binderDied : " + intentAction);
			
	        try {
	        	Log.d(TAG, "binderDied : unlink to deathRecipient");
	            // The NullPointerException case covers a connector already cleared by
	            // onServiceDisconnected or disconnect.
	            connector.asBinder().unlinkToDeath(deathRecipient, 0);
	        } catch (NoSuchElementException nsee) {
	        	Log.d(TAG, "Not registerd death recipient! Binder is alive!");
	    	} catch (NullPointerException npe) {
	    		Log.d(TAG, "binderDied : connector is already null!");
	    	}
	        connector = null;
	        if(released) {
	        	// disconnect() already ran; rebinding is left to the next getTask() or runTask().
	        	return;
	        }
	        
	        Log.d(TAG, "binderDied : reconnecting to " + intentAction);
	        connectToRemoteService();
	    	}
	    }
	};
	
	private final ServiceConnection connection = new ServiceConnection() {
		
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected - " + intentAction);
            
            try {
            	// linkToDeath throws RemoteException if the binder has already died; the whole
            	// proxy is then torn down.
            	service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException re) {
            	Log.e(TAG, "RemoteException! can't loading remote task! : " + intentAction);
            	disconnect();
                return;
            }
            
            try {
            	connector = RemoteConnector.Stub.asInterface(service);
            } catch (Exception e) {
            	Log.e(TAG, "can't loading remote task! : " + intentAction);
            	disconnect();
            	return;
            }
            // Each failure path calls disconnect(), which also resets connecting and marks the
            // proxy released.
            if(connector == null) {
            	Log.e(TAG, "connector is null!, can't loading remote task! : " + intentAction);
            	disconnect();
            	return;
            }
            
            // Cleared only once a usable connector is stored.
            connecting = false;
                       
            if(registration) {
                List<TaskProperty> l = null;
                try {
                	l = connector.getProperties();
                } catch (Exception e) {
                	Log.e(TAG, "Exception! no supported task-properties - " + e.getMessage());
                	disconnect();
                    return;
                }
                
                if(l == null) {
                	Log.e(TAG, "no supported task-properties");
                	disconnect();
                    return;
                }
                for(TaskProperty p : l){
                	Log.v(TAG, p.getTaskName() + " Task Property" + " - AutoExecution:" + p.getAutoExecution() + ", Distribution:" + p.getDistributed());
                }
                
                if(listener != null) {
                	// The listener may call disconnect() from inside this callback, as
                	// RemoteSessionManager does. registration still becomes false afterwards, so
                	// properties are reported at most once per proxy.
                	listener.onConnected(me, l);
                }
                         
                registration = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // No rebind is started here; the next getTask/runTask call or binderDied does that.
            try {
                connector.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (NoSuchElementException nsee) {
            	Log.d(TAG, "Not registerd death recipient! Binder is alive!");
        	} catch (NullPointerException npe) {
        		Log.d(TAG, "onServiceDisconnected : connector is already null!");
        	}
            connector = null;
            connecting = false;
            
            Log.d(TAG, "onServiceDisconnected : " + name);
            
            if(listener != null) {
	            listener.onDisconnected(me);
            }
        }
	};
	
	/**
	 * Returns the intent action; RemoteSessionManager binds with a package name as that action.
	 */
	public String getPackageName() {
		return intentAction;
	}
	
	/**
	 * onConnected fires at most once per proxy. onDisconnected fires on each onServiceDisconnected
	 * while a listener is set.
	 */
	public interface OnConnectionListener {
		void onConnected(RemoteProxy me, List<TaskProperty> l);
		void onDisconnected(RemoteProxy me);
	}
}
