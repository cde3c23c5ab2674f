/*
 * Bound and started service that runs symptom and tracker-record sync tasks. Bound clients send
 * Messages through the Messenger. handleMessage maps each what code to a task: creating, editing
 * or deleting a Symptom or TrackerRecord, downloading details, or checking whether a sync is due.
 * startTask adds each task to the shared tasks list before running it. Tasks report back through
 * the static entry points: finishTask removes a task and stops the service once both tasks and
 * clients are empty, and broadcast sends a message to every client. A connectivity receiver is
 * registered on each start and unregistered on destroy.
 */
package com.renrivex.antianxiety.api;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import unnamed.BackgroundTask;
import unnamed.ConnectivityReceiver;
import unnamed.ConnectivityUtils;
import unnamed.DetailsDownloadTask;
import unnamed.PreferenceStore;
import unnamed.RecordDeleteTask;
import unnamed.RecordUpdateTask;
import unnamed.RecordUploadTask;
import unnamed.ServiceMessageHandler;
import unnamed.Symptom;
import unnamed.SymptomSyncTask;
import unnamed.TwoWaySyncTask;
import unnamed.SymptomDeleteTask;
import unnamed.SymptomEditTask;
import unnamed.SymptomUploadTask;
import unnamed.TrackerRecord;

public class SymptomSyncService extends Service implements Handler.Callback {
	/**
	 * Messengers that broadcast reaches, handed out through getClients. While it is non-empty,
	 * removeTask will not stop the service.
	 */
	private ArrayList clients = new ArrayList();
	/**
	 * Every started task stays here until finishTask removes it. Reads and writes lock on this
	 * list.
	 */
	private ArrayList tasks = new ArrayList();
	/**
	 * Paused only blocks details downloads requested by message 10; a sync started through
	 * startSyncIfNeeded still runs.
	 */
	private boolean paused = false;
	private boolean online = false;
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	
	public final Handler handler = new ServiceMessageHandler(this);
	private final Messenger messenger = new Messenger(handler);

	
	@Override
	public boolean handleMessage(Message msg) {
		// The paired codes 3/6 and 4/7 pass msg.what to the task so it can tell the two apart. The
		// pair 5/8 builds the same delete task either way.
		switch (msg.what) { 
	        case 3:
	        case 6:
		    	startTask(new SymptomUploadTask(this, this, (Symptom) msg.obj, msg.what));
		    	break;
 
	        case 4:
	        case 7:
		    	startTask(new SymptomEditTask(this, this, (Symptom) msg.obj, msg.what));
		    	break;
		    	
	        case 5:
	        case 8:
		    	startTask(new SymptomDeleteTask(this, this, (Symptom) msg.obj));
	        	break;
	        	
	        case 10:
	        	// msg.obj must be a Long for code 10, a Symptom for codes 3 to 8 and a
	        	// TrackerRecord for codes 11 to 13. Any other type throws a ClassCastException.
	        	if (!paused) startTask(new DetailsDownloadTask(this, this, (Long) msg.obj));
	        	break;
	        	
	        case 11: 
		    	startTask(new RecordUploadTask(this, this, (TrackerRecord) msg.obj, 11));
		    	break;
		    	
	        case 12: 
		    	startTask(new RecordUpdateTask(this, this, (TrackerRecord) msg.obj, 12));
	        	break;
	        	
	        case 13:
		    	startTask(new RecordDeleteTask(this, this, (TrackerRecord) msg.obj));
	        	break;
	        
            case 14:
            	startSyncIfNeeded();
            	break;
	    }
    	return false;
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding exposes only the Messenger, so clients talk to the service purely through
		// messages.
		return messenger.getBinder();
	}

	
	@Override
	public void onDestroy() {
		// Unregistering throws if the receiver was never registered, for example when the service
		// is destroyed before any start command. That exception is ignored.
		try {
			unregisterReceiver(connectivityReceiver);
		}
		catch(Exception e){}
		
		super.onDestroy();
	}

	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The online flag is seeded from the current connection on every start.
		this.online = ConnectivityUtils.isConnected(this);
    	
    	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.connectivityReceiver, filter);

    	if (isStartSyncIntent(intent)) {
    		startSyncIfNeeded();
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
	}

	
	
	private void startSyncIfNeeded() {
    	// Only one of the three sync kinds runs at a time, in this order: symptoms first, then
    	// reports, then a two-way sync. The two-way sync runs only if lastsync is more than 1000
    	// ms old. For example, with both flags true, a lastsync 1500 ms old starts a
    	// TwoWaySyncTask, while one 800 ms old starts nothing.
    	if (!hasTask(SymptomSyncTask.class) && !hasTask(DetailsDownloadTask.class) && !hasTask(TwoWaySyncTask.class)) {
    		PreferenceStore store = new PreferenceStore(this);
    		long lastSync = store.getLong("lastsync");
    		boolean symptoms = store.getBoolean("lastsymptoms", false);
    		boolean reports = store.getBoolean("lastreports", false);
    		
			if (!symptoms) {
				startTask(new SymptomSyncTask(this, this));
			}
			else if (!reports) {
				startTask(new DetailsDownloadTask(this, this));
			}
    		else if ((System.currentTimeMillis() - lastSync) > 1000) {
    			startTask(new TwoWaySyncTask(this, this));
    		}
		}
	}

	
	private void sendMessage(final Messenger client, final Message msg) {
		// A RemoteException from a client that has died is dropped silently.
		try { client.send(msg); } catch (RemoteException e) {}
		
	}
	
	
    private void startTask(BackgroundTask task) {
		synchronized (this.tasks) {
	    	// The task is added before it runs, and under the lock, so hasTask sees it straight
	    	// away and cannot start a duplicate sync.
	    	this.tasks.add(task);
	    	task.execute(new Void[0]);
		}
    }


	private boolean isStartSyncIntent(Intent intent) {
		// The extra must be present and true; an extra set to false is ignored.
		return intent != null && intent.hasExtra("com.renrivex.antianxiety.api.start_sync") && intent.getBooleanExtra("com.renrivex.antianxiety.api.start_sync", false);
	}


	private boolean hasTask(Class c) { 
		synchronized (this.tasks) {
			// Classes are compared exactly, so a subclass of the given class does not count.
			for (BackgroundTask t : (ArrayList<BackgroundTask>) this.tasks) {
				if (t.getClass() == c) return true;
			}
			return false;
		}
	}
	
    
    private void removeTask(BackgroundTask task) {
		synchronized (this.tasks) {
	    	// A null task still triggers the empty check, so it can stop the service.
	    	if (task != null) this.tasks.remove(task);
	    	
	    	if (this.tasks.isEmpty() && this.clients.isEmpty()) {
	    		stopSelf();
	    	}
		}
    }

    
	public void broadcast(int msg) {
		broadcast(Message.obtain(null, msg));
	}
	

	public void broadcast(int msg, Object arg) {
		broadcast(Message.obtain(null, msg, arg));
	}


	/**
	 * Clients 1 to n each get a copy from Message.obtain(msg), and client 0 gets the original
	 * last, because a Message can be sent only once. Null entries are skipped from index 1 on, but
	 * index 0 is not checked.
	 */
	public void broadcast(Message msg) {
		if (this.clients.size() == 0) return;
		
		if (this.clients.size() > 1) {
			for (int i = 1; i < this.clients.size(); i++) {
				if (this.clients.get(i) != null) {
					sendMessage((Messenger) this.clients.get(i), Message.obtain(msg));
				}
			}
		}
		sendMessage((Messenger) this.clients.get(0), msg);
	}


	// Entry points used by the receiver, the handler and the sync tasks
	public static void send(SymptomSyncService service, Messenger client, Message msg) {
		service.sendMessage(client, msg);
	}


	public static void finishTask(SymptomSyncService service, BackgroundTask task) {
		service.removeTask(task);
	}


	public static void setOnline(SymptomSyncService service, boolean online) {
		service.online = online;
	}


	public static boolean isOnline(SymptomSyncService service) {
		return service.online;
	}


	/**
	 * Returns the service's own list, not a copy.
	 */
	public static ArrayList getClients(SymptomSyncService service) {
		return service.clients;
	}


	public static void runTask(SymptomSyncService service, BackgroundTask task) {
		service.startTask(task);
	}


	public static void setPaused(SymptomSyncService service, boolean paused) {
		service.paused = paused;
	}


	public static void syncIfNeeded(SymptomSyncService service) {
		service.startSyncIfNeeded();
	}


	/**
	 * Returns the live task list. Any caller iterating it should lock on it, as hasTask does.
	 */
	public static ArrayList getTasks(SymptomSyncService service) {
		return service.tasks;
	}


	public static Messenger getMessenger(SymptomSyncService service) {
		return service.messenger;
	}

}
