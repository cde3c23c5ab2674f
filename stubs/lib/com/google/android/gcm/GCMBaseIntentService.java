/*
 * Turns each push-service intent into one callback, and also writes the registration id through
 * GCMRegistrar before onRegistered and onUnregistered run.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;


/**
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService: turns the
 * push service's intents into callbacks. REGISTRATION with registration_id stores the id and
 * calls onRegistered; with unregistered clears it and calls onUnregistered; with error calls
 * onError, or for SERVICE_NOT_AVAILABLE onRecoverableError and, if that allows it, registers
 * again. RECEIVE calls onMessage, or onDeletedMessages for a deleted_messages notice.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** The sender ids to register with again after a recoverable error. */
	protected abstract String[] getSenderIds(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				GCMRegistrar.setRegisteredOnServer(context, false);
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.clearRegistration(context);
				onUnregistered(context, old);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// When onRecoverableError allows a retry, this stub registers again at once. The
				// GCM library instead schedules the retry with an alarm and a growing backoff
				// delay.
				if (onRecoverableError(context, error))
					GCMRegistrar.register(context, getSenderIds(context));
			} else if (error != null) {
				onError(context, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				int count = 0;
				try {
					count = Integer.parseInt(total);
				} catch (NumberFormatException e) {
					// no count given
				}
				onDeletedMessages(context, count);
			} else {
				onMessage(context, intent);
			}
		}
	}
}
