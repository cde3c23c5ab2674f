/*
 * Forwards every broadcast it receives, whatever its action, to the service class named by
 * getIntentServiceName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver: hands every
 * REGISTRATION and RECEIVE intent to the app's intent service, named by getIntentServiceName.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getIntentServiceName(context));
		context.startService(service);
	}

	/** By default the app package's GCMIntentService. */
	protected String getIntentServiceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
