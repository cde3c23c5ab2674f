/*
 * Tells the GCM broadcast receiver which intent service handles its intents.
 */
package com.renrivex.antianxiety.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	private static final String TAG = GCMReceiver.class.getSimpleName();

	@Override
	protected String getIntentServiceName(Context context) {
		// Resolves to GCMIntentService only while the app package is com.renrivex.antianxiety.
		return context.getPackageName() + ".gcm.GCMIntentService";
	}

}
