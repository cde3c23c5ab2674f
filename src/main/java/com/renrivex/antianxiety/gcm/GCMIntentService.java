/*
 * Handles Google Cloud Messaging callbacks for the app. A new registration id is handed to
 * GcmRegisterTask. An incoming push starts SymptomSyncService for a sync only when the app is in
 * the foreground and the push names the signed-in user with need_sync set to "1". Unregistering
 * wipes the locally stored registration, and errors are matched to ServerStatus values and logged.
 */
package com.renrivex.antianxiety.gcm;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.renrivex.antianxiety.R;
import com.renrivex.antianxiety.api.SymptomSyncService;

import unnamed.ServerStatus;
import unnamed.ApiClient;
import unnamed.GcmRegisterTask;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Set in onRegistered before the registration task is built, so it stays null until the first
	 * registration on this instance.
	 */
	private Context appContext;

	public static Context getAppContext(GCMIntentService instance) {
		return instance.appContext;
	}

	/**
	 * The same sender id that GCMActivity registers with.
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { context.getString(R.string.gcm_id) };
	}

	private boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Only the topmost task is requested, and its top activity decides whether the user is
		// looking at this app.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// No task at all (the app is not running): not in the foreground.
		if (taskInfo.isEmpty())
			return false;
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		return componentInfo.getPackageName().equals(getPackageName());
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCM", "Received deleted messages notification");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// FIXME: hardcoded intent action
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")
				&& isAppInForeground()
				&& (intent.hasExtra("user_id") || intent.hasExtra("need_sync"))) {

			long userId;
			try {
				// A missing user_id yields a null string, which parseLong rejects just like a
				// non-numeric one, so both end as -1.
				userId = Long.parseLong(intent.getStringExtra("user_id"));
			} catch (NumberFormatException e) {
				userId = -1;
			}
			String needSync = intent.getStringExtra("need_sync");

			// Both checks must pass. For example, user_id "42" and need_sync "1" with a current
			// user of 42 start the sync, while a user_id of -1 from a failed parse matches only if
			// ApiClient also reports -1.
			if (needSync != null && needSync.equalsIgnoreCase("1")
					&& ApiClient.getInstance().getUserId() == userId) {
				Intent push = new Intent(context, SymptomSyncService.class);
				push.putExtra("com.renrivex.antianxiety.api.start_sync", true);
				startService(push);
			} else {
				Log.i("TAG", "Wrong command: u - " + userId + " n - " + needSync);
			}
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCM", "Received recoverable error: " + errorId);
		// The base class's return value decides whether the failed operation is retried.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onError(Context context, String errorId) {
		// Unrecognised or null ids keep NONE's ordinal, and TextUtils.equals accepts a null
		// errorId.
		int errorType = ServerStatus.NONE.ordinal();

		if (TextUtils.equals(errorId, "AUTHENTICATION_FAILED")) {
			errorType = ServerStatus.AUTHENTICATION_FAILED.ordinal();
		} else if (TextUtils.equals(errorId,
				"SERVICE_NOT_AVAILABLE")) {
			errorType = ServerStatus.SERVICE_NOT_AVAILABLE.ordinal();
		} else if (TextUtils.equals(errorId, "ACCOUNT_MISSING")) {
			errorType = ServerStatus.ACCOUNT_MISSING.ordinal();
		} else if (TextUtils.equals(errorId,
				"PHONE_REGISTRATION_ERROR")) {
			errorType = ServerStatus.PHONE_REGISTRATION_ERROR.ordinal();
		} else if (TextUtils.equals(errorId,
				"INVALID_PARAMETERS")) {
			errorType = ServerStatus.INVALID_PARAMETERS.ordinal();
		}

		Log.e("GCM", "Received error: " + errorId + " errorType = "
				+ errorType);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		appContext = context;
		GcmRegisterTask task = new GcmRegisterTask(this);
		task.register(new String[] { registrationId });
	}

	@Override
	protected void
			onUnregistered(Context context, String registrationId) {
		// The stored id and the server flag are both reset, so a later check through GCMRegistrar
		// treats the device as unregistered.
		GCMRegistrar.clearRegistration(context);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

}
