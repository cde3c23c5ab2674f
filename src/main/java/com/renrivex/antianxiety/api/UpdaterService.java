/*
 * Started service with two jobs: an update check at most once per day, and a queue of update
 * downloads run one at a time. Download intents, either paid with an SKU, signature and original
 * JSON or free with only an SKU, become UpdateDownloadTasks. processQueue starts the head of the
 * queue and sets queueLock, and continueQueue clears it so the next task can start. Any other
 * start begins a check by loading products through an InventoryLoader. Billing callbacks feed the
 * connection, setup, inventory and updates fields back through the static entry points. Once both
 * billing flags are set, startCatalogUpdate runs an UpdateCatalogTask. The service stops itself
 * when nothing is queued or running and no check is in progress.
 */
package com.renrivex.antianxiety.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renrivex.antianxiety.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Inventory;
import unnamed.InventoryCallback;
import unnamed.InventoryLoader;
import unnamed.PreferenceStore;
import unnamed.ProductLoadTask;
import unnamed.UpdateCatalogTask;
import unnamed.UpdateCheckCallback;
import unnamed.UpdateDownloadTask;
import unnamed.UpdateResultCallback;

public class UpdaterService extends Service {
	private boolean checkEnabled = true;
	private InventoryLoader inventoryLoader;
	private Inventory inventory;
	/**
	 * Set true when a check starts and cleared by startCatalogUpdate when there is nothing to
	 * update. While true, it blocks a second check and keeps the service alive.
	 */
	private AtomicBoolean checking = new AtomicBoolean(false);
	private boolean billingConnected;
	private boolean setupDone;
	private ArrayList updates;
	
	private ArrayList pendingDownloads = new ArrayList();
	/**
	 * True while a download task runs. It also serves as the monitor for processQueue and isIdle.
	 */
	private Boolean queueLock = false;

	public InventoryCallback callback = new UpdateCheckCallback(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		Log.i("TAG - UpdaterService", "onDestroy");
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TAG - UpdaterService", "onStartCommand");
	    
	    if (intent != null && intent.getAction() != null && (intent.getAction().equals("com.renrivex.antianxiety.download") || intent.getAction().equals("com.renrivex.antianxiety.download_free"))) {
	    	enqueueDownload(intent);
	    }
	    else {
	    	PreferenceStore store = new PreferenceStore(this);
	    	long lastCheck = store.getLong("last_update_check");
	    	
	    	// 86400000 ms is 24 hours. For example, if the last check was 23 hours ago, no new
	    	// check starts.
	    	if (!checking.get() && (System.currentTimeMillis() - lastCheck) >= 86400000L) {
		    	checking.set(true);
		    	// The loader is built with the app's public key, and auto refresh is turned off.
		    	inventoryLoader = new InventoryLoader(this, getString(R.string.public_key));
		    	inventoryLoader.setAutoRefresh(false);
		    	inventoryLoader.setStartupListener(new UpdateResultCallback(this));
				new ProductLoadTask(this, UpdaterService.this).execute(new Void[0]);
	    	}
	    }
	    
	    // After enqueueing, queueLock is set, and after starting a check, checking is set. Either
	    // one keeps the service running here.
	    if (isIdle()) stopSelf();
	    
	    return super.onStartCommand(intent, flags, startId);
	} 


	private void processQueue() {
		synchronized (this.queueLock) {
			if (pendingDownloads.size() <= 0 && isIdle()) {
				stopSelf();
			}
			// The head is removed before execute, so the same task is never started twice; queueLock
			// stays set while it runs, so the service does not count as idle.
			if (!this.queueLock && pendingDownloads.size() > 0) {
				UpdateDownloadTask task = (UpdateDownloadTask) this.pendingDownloads.get(0);
				this.pendingDownloads.remove(0);
				this.queueLock = true;
				task.execute();
			}
		}
	}


	private void enqueueDownload(Intent intent) {
		UpdateDownloadTask task = null;
		
		// The paid action also carries a signature and the original JSON, while the free action
		// passes nulls. Any other action creates no task.
		if (intent.getAction().equals("com.renrivex.antianxiety.download")) {
			String productId = intent.getStringExtra("com.renrivex.antianxiety.download_sku");
			String signature = intent.getStringExtra("com.renrivex.antianxiety.download_signature");
			String originalJson = intent.getStringExtra("com.renrivex.antianxiety.download_origjson");
			task = new UpdateDownloadTask(this, this, productId, signature, originalJson);
		}
		else if (intent.getAction().equals("com.renrivex.antianxiety.download_free")) {
			String productId = intent.getStringExtra("com.renrivex.antianxiety.download_sku");
			task = new UpdateDownloadTask(this, this, productId, null, null);
		}
		
		if (task != null) enqueue(task);
	}
	

	private void enqueue(UpdateDownloadTask task) {
		this.pendingDownloads.add(task);
		processQueue();
	}

	
	private boolean isIdle() {
		synchronized (this.queueLock) {
			return this.pendingDownloads.isEmpty() && !this.queueLock && !this.checking.get();
		}
	}

	
	private void startCatalogUpdate() {
		if (billingConnected && setupDone) {
			// The check ends if there is neither an inventory nor a list of updates, or if checks
			// are disabled. Either one being non-null is enough to go on.
			if ((this.inventory == null && this.updates == null) || !this.checkEnabled) {
				this.checking.set(false);
				if (isIdle()) stopSelf();
			}
			else {
				new UpdateCatalogTask(this, this, this.inventory, this.updates).execute();
			}
		}
	}


	// Entry points used by the billing callbacks and the update tasks
	public static void runCatalogUpdate(UpdaterService service) {
		service.startCatalogUpdate();
	}


	public static void setUpdates(UpdaterService service, ArrayList updates) {
		service.updates = updates;
	}


	public static void setInventory(UpdaterService service, Inventory inventory) {
		service.inventory = inventory;
	}


	public static void setBillingConnected(UpdaterService service, boolean billingConnected) {
		service.billingConnected = billingConnected;
	}


	/**
	 * Called when a download finishes. It clears the busy flag, then starts the next queued
	 * download or stops the service if nothing else is pending.
	 */
	public static void continueQueue(UpdaterService service) {
		service.queueLock = false;
		service.processQueue();
	}


	public static void setCheckEnabled(UpdaterService service, boolean checkEnabled) {
		service.checkEnabled = checkEnabled;
	}


	public static void setSetupDone(UpdaterService service, boolean setupDone) {
		service.setupDone = setupDone;
	}


	public static boolean isCheckEnabled(UpdaterService service) {
		return service.checkEnabled;
	}


	/**
	 * Returns the shared flag itself, so callers can clear or test it directly.
	 */
	public static AtomicBoolean getChecking(UpdaterService service) {
		return service.checking;
	}


	public static boolean isServiceIdle(UpdaterService service) {
		return service.isIdle();
	}


	public static InventoryLoader getInventoryLoader(UpdaterService service) {
		return service.inventoryLoader;
	}

}
