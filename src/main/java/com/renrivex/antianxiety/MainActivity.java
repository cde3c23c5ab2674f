/*
 * Hosts the four main tabs and connects them to background work. It keeps a Messenger link to the
 * symptom sync service, runs repeating timers for news checks and button crossfades, listens for
 * update broadcasts and starts in-app purchases through a billing helper. onResume sends users
 * without an account back to login; otherwise it starts and binds the sync service and schedules
 * news checks at once. onPause asks the service for status, unbinds and stops the news checks.
 * Replies come to replyMessenger, whose handler is this class, and the static getters expose the
 * drawables, images and helper to other classes that hold this activity.
 */
package com.renrivex.antianxiety;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrivex.antianxiety.api.SymptomSyncService;
import com.renrivex.antianxiety.api.UpdaterService;

import java.util.ArrayList;
import java.util.Timer;

import unnamed.AssessFragment;
import unnamed.CrashReporter;
import unnamed.DetailsCallback;
import unnamed.ImageCrossfadeTimerTask;
import unnamed.IndexedImageCrossfadeTimerTask;
import unnamed.Inventory;
import unnamed.InventoryCallback;
import unnamed.InventoryLoader;
import unnamed.InventoryQueryListener;
import unnamed.ItemInfo;
import unnamed.LoadNewsTimerTask;
import unnamed.LogEntry;
import unnamed.PreferenceStore;
import unnamed.ProductConsumedListener;
import unnamed.ProgressTrackerFragment;
import unnamed.PurchaseFinishedListener;
import unnamed.ReportsFragment;
import unnamed.ResourcesFragment;
import unnamed.UpdateAvailableReceiver;

public class MainActivity extends GCMActivity implements ServiceConnection, Handler.Callback {

	private Intent syncServiceIntent;
	private Messenger serviceMessenger;
	private Messenger replyMessenger;	

	private InventoryLoader billingHelper;
	/**
	 * Client Messengers waiting for the service; registerOrQueueClient adds to this list and
	 * empties it once a connection exists.
	 */
	ArrayList pendingMessengers = new ArrayList();
	
	private TransitionDrawable question2FadeOut;
	private TransitionDrawable question2FadeIn;
	private TransitionDrawable questionFadeOut;
    private TransitionDrawable questionFadeIn;

    private UpdateAvailableReceiver updateReceiver;
    
    /**
     * Set by setPendingData and cleared together with the update flag in consumeUpdateFlag.
     */
    private ItemInfo pendingData;
    /**
     * Last value given to setTabSelected; it is applied again to an indicator image attached
     * later.
     */
    private boolean selected = false;
    /**
     * Raised by markUpdatePending and reset by consumeUpdateFlag.
     */
    private boolean hasPendingUpdate;

    private Timer selectionTimer;
	private ImageView indicatorImage;
	private Timer tabInfoTimer;
	private ImageView currentTabImage;
	private TransitionDrawable newsFadeIn;

	private TransitionDrawable newsFadeOut;

	private Timer newsTimer;
	/**
	 * True when bindService accepted the request; it gates unbindSyncService, while isServiceBound
	 * checks the messenger instead.
	 */
	private boolean syncServiceBound;
	
    public static TransitionDrawable getNewsFadeIn(MainActivity activity) {
    	return activity.newsFadeIn;
    }
	
	public static TransitionDrawable getNewsFadeOut(MainActivity activity) {
    	return activity.newsFadeOut;
    }
	public static ImageView getCurrentTabImage(MainActivity activity) {
		return activity.currentTabImage;
	}
    
	public static TransitionDrawable getQuestion2FadeIn(MainActivity activity) {
		return activity.question2FadeIn;
	}

	public static TransitionDrawable getQuestionFadeIn(MainActivity activity) {
		return activity.questionFadeIn;
	}

	public static TransitionDrawable getQuestion2FadeOut(MainActivity activity) {
		return activity.question2FadeOut;
	}
	
	public static TransitionDrawable getQuestionFadeOut(MainActivity activity) {
		return activity.questionFadeOut;
	}

	public static InventoryLoader getBillingHelper(MainActivity activity) {
        return activity.billingHelper;
    }
	
	public static void setPurchaseListener(MainActivity activity, Inventory purchaseListener) {
		activity.purchaseListener = purchaseListener;
	}

	public static ImageView getIndicatorImage(MainActivity mainActivity) {
		return mainActivity.indicatorImage;
	}

	/**
	 * A cancelled Timer cannot schedule again, so scheduleNewsTimer always creates a fresh one
	 * after this.
	 */
	private void cancelNewsTimer() {
		if (newsTimer != null)
			newsTimer.cancel();
	}
	
	private void scheduleNewsTimer(int delay) {
		// The previous timer is stopped first, so only one check timer runs and onPause stops it.
		cancelNewsTimer();
		newsTimer = new Timer();
		// First run comes after delay ms, then one every 300000 ms (five minutes). From onResume
		// the delay is 0; from setTabSelected(false) it is 60000, so the first check comes a
		// minute later.
		newsTimer.schedule(new LoadNewsTimerTask(this), delay, 300000L);
	}

	private boolean isLoggedIn() {
		// Logged in means at least one account of this type exists on the device and the stored
		// account pair has a non-null second entry.
		Account[] accounts = AccountManager.get(this).getAccountsByType("org.renrivex.android");
		
		return accounts.length > 0 && new PreferenceStore(this).getAccount()[1] != null;
	}
	
	/**
	 * The message is dropped silently when no service messenger is held or the send fails.
	 */
	public void sendMessage(Message message) {
		if (isServiceBound()) {
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				
			}
		}
	}
	
	public void sendMessageTo(Message message, Messenger replyTo) {
		if (isServiceBound()) {
			try {
				// replyTo tells the service which Messenger to answer on.
				message.replyTo = replyTo;
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				
			}
		}
	}
	
	public void registerClient(Messenger client) {
		if (isServiceBound()) {
			// Sends a message with what 1 and the client as replyTo.
			sendMessageTo(Message.obtain(null, 1), client);
		}
	}
	
	private void requestStatus(Messenger replyTo) {
		if (isServiceBound()) {
			sendMessageTo(Message.obtain(null, 2), replyTo);
		}
	}
	
	/**
	 * With pendingRequests true and a live connection, the client gets a what 0 message with
	 * itself as replyTo; otherwise it is queued. With pendingRequests false the client is queued
	 * first, then every queued client goes through the true path and the queue is cleared.
	 * onServiceConnected uses this path to reach clients that arrived before the connection.
	 */
	public void registerOrQueueClient(Messenger client, boolean pendingRequests) {
		if (pendingRequests && isServiceBound()) {
			Message msg = Message.obtain(null, 0);
			msg.replyTo = client;
			sendMessageTo(msg, client);
		} else {
			pendingMessengers.add(client);
		}
		
		if (!pendingRequests) {
			for (Object pendingClient : pendingMessengers) {
				registerOrQueueClient((Messenger)pendingClient, true);
			}
			pendingMessengers.clear();
		}
	}
	
	public void setIndicatorImage(ImageView imageView) {
		indicatorImage = imageView;
		
		// An image attached after setTabSelected picks up the stored selection state.
		if (indicatorImage != null)
			indicatorImage.setSelected(selected);
	}
	
	/**
	 * Replaces any running tab hint with a crossfade on the given image that starts at once and
	 * repeats every 2000 ms. It starts only while the preference TabInfo_<tab> is true (default
	 * true), for example key TabInfo_2 for tab 2; a null image just stops the old timer.
	 */
	public void showTabInfo(ImageView imageView, int tab, int imageId) {
		this.currentTabImage = imageView;
		cancelTabInfoTimer();
		
		if (currentTabImage != null && new PreferenceStore(this).getBoolean("TabInfo_" + tab, true)) {
			tabInfoTimer = new Timer();
			tabInfoTimer.scheduleAtFixedRate(new IndexedImageCrossfadeTimerTask(this, imageId), 0, 2000);
		}
	}
	
	public void setPendingData(ItemInfo data) {
		this.pendingData = data;
	}
	
	/**
	 * Passed to launchPurchaseFlow; it is null until setPurchaseListener is called.
	 */
	private Inventory purchaseListener;
	
	DetailsCallback callbackListener = new PurchaseFinishedListener(this);
	public InventoryCallback billingStateListener = new InventoryQueryListener(this);

	public void setTabSelected(boolean selected) {
		// Selecting the tab stops news checks; deselecting restarts them with a one-minute delay.
		if (selected)
			cancelNewsTimer();
		else
			scheduleNewsTimer(60000);
					
		this.selected = selected;
		
		if (indicatorImage != null) {
			indicatorImage.setSelected(this.selected);
			
			// Any old crossfade timer is stopped first, so at most one runs; a new one, firing
			// every 2000 ms, starts only while the indicator shows as selected.
			if (selectionTimer != null) {
				selectionTimer.cancel();
				selectionTimer = null;
			}
			
			if (this.indicatorImage.isSelected() && selectionTimer == null) { 
				selectionTimer = new Timer();
				selectionTimer.scheduleAtFixedRate(new ImageCrossfadeTimerTask(this), 0, 2000);
			}
		}
	}
	
	public void cancelTabInfoTimer() {
		if (tabInfoTimer != null) {
			tabInfoTimer.cancel();
			tabInfoTimer = null;
		} 
	}

	/**
	 * Reads and resets in one call: it returns whether an update was pending and also drops
	 * pendingData, so a second call returns false.
	 */
	public boolean consumeUpdateFlag() {
		boolean result = hasPendingUpdate;
		
		pendingData = null;
		hasPendingUpdate = false;
		
		return result;
	}
	
	@Override
	public boolean handleMessage(Message message) {		
		// Every reply from the service to replyMessenger is left unhandled here.
		return false;
	}

	public void markUpdatePending() {
		this.hasPendingUpdate = true;
	}

	public ItemInfo getPendingData() {
		return pendingData;
	}

	/**
	 * Nulling serviceMessenger makes isServiceBound false, so later sends are dropped until the
	 * next connection. The binding is released whether or not its connection has arrived.
	 */
	protected void unbindSyncService() {
		if (syncServiceBound) {
			synchronized (this) {
				unbindService(this);
				syncServiceBound = false;
				serviceMessenger = null;
			}
		}
	}

	protected void bindSyncService() {
		// Records only whether the system accepted the bind; the messenger itself arrives later in
		// onServiceConnected.
		syncServiceBound = bindService(syncServiceIntent, this, BIND_AUTO_CREATE);
	}
	
	protected final boolean isServiceBound() {
		// Connected means a messenger from onServiceConnected is held, not merely that bindService
		// succeeded.
		return serviceMessenger != null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} 
	}
	
	public void startPurchaseFlow(LogEntry item) {
		// Kind 1 starts the billing flow with request code 1001; any other kind starts a free
		// download of the title through UpdaterService.
		if (item.getKind() == 1) {
			try {
				billingHelper.launchPurchaseFlow(this, item.getTitle(), 1001, callbackListener, purchaseListener);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Start loading", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, UpdaterService.class);
			intent.setAction("com.renrivex.antianxiety.download_free");
			intent.putExtra("com.renrivex.antianxiety.download_sku", item.getTitle());
			startService(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a process-wide default handler for uncaught exceptions on threads that have no
		// handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());

		// Tabs are added only on a fresh start, in this order: assess, resources, progress
		// tracker, reports.
		if (savedInstanceState == null) {
			addTab(new AssessFragment(), R.layout.tab_layout_assess);
			addTab(new ResourcesFragment(), R.layout.tab_layout_resources);
			addTab(new ProgressTrackerFragment(), R.layout.tab_layout_progress_tracker);
			addTab(new ReportsFragment(), R.layout.tab_layout_reports);
		}
		
		Bitmap newsPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_news_p);
        Bitmap newsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_news);
		Bitmap questionPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_question_p);
        Bitmap questionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_question);
		Bitmap question2PressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_question2_p);
        Bitmap question2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_question2);

        BitmapDrawable newsPressed = new BitmapDrawable(newsPressedBitmap);

        BitmapDrawable news = new BitmapDrawable(newsBitmap);

        BitmapDrawable questionPressed = new BitmapDrawable(questionPressedBitmap);

        BitmapDrawable question = new BitmapDrawable(questionBitmap);

        BitmapDrawable question2Pressed = new BitmapDrawable(question2PressedBitmap);

        BitmapDrawable question2 = new BitmapDrawable(question2Bitmap);

        // Each drawable fades between a plain and a pressed button bitmap. FadeIn runs from plain
        // to pressed, FadeOut back.
        newsFadeIn = new TransitionDrawable(new Drawable[] { news, newsPressed });
        newsFadeOut = new TransitionDrawable(new Drawable[] { newsPressed, news });
        questionFadeIn = new TransitionDrawable(new Drawable[] { question, questionPressed });
        questionFadeOut = new TransitionDrawable(new Drawable[] { questionPressed, question });
        question2FadeIn = new TransitionDrawable(new Drawable[] { question2, question2Pressed });
        question2FadeOut = new TransitionDrawable(new Drawable[] { question2Pressed, question2 });

        IntentFilter filter = new IntentFilter("com.renrivex.antianxiety.new.updates");
        // Registered here and unregistered in onDestroy, so it receives update broadcasts for the
        // activity's whole life.
        updateReceiver = new UpdateAvailableReceiver(this, null);
    	registerReceiver(updateReceiver, filter);

    	syncServiceIntent = new Intent(this, SymptomSyncService.class);
		// The start_sync extra stays on the intent that both starts and binds the service,
		// including the start repeated in onResume.
		syncServiceIntent.putExtra("com.renrivex.antianxiety.api.start_sync", true);
		startService(syncServiceIntent);
		// Its handler is created on the main thread in onCreate, so service replies reach
		// handleMessage there.
		replyMessenger = new Messenger(new Handler(this));

		startService(new Intent(this, UpdaterService.class));
        
        // Built with the app's public key, with auto refresh off and ProductConsumedListener
        // receiving the setup result.
        billingHelper = new InventoryLoader(this, getString(R.string.public_key));
        billingHelper.setAutoRefresh(false);
        billingHelper.setStartupListener(new ProductConsumedListener(this));
	}
	
	@Override
	protected void onDestroy() {
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
		// The crossfade timers repeat until cancelled.
		cancelTabInfoTimer();
		if (selectionTimer != null)
			selectionTimer.cancel();
		
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Sent before unbinding, because unbinding nulls the messenger and a later send would be
		// dropped.
		requestStatus(replyMessenger);

		unbindSyncService();
		cancelNewsTimer();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a login the activity finishes and neither binds the service nor loads news.
		if (!isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		
		// Starting the service before binding keeps it running after onPause unbinds.
		startService(syncServiceIntent);
		bindSyncService();
		
		// Checks news at once, then every five minutes while the activity is resumed.
		scheduleNewsTimer(0);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceMessenger = new Messenger(service); 
		// False queues replyMessenger and then sends to every client waiting from before the
		// connection.
		registerOrQueueClient(replyMessenger, false);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Dropping the messenger makes isServiceBound false; syncServiceBound stays true, so
		// onPause still unbinds.
		serviceMessenger = null;
	}
}
