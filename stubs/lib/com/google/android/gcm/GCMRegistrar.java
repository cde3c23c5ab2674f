/*
 * Keeps the registration id and the on-server flag in the shared preferences file
 * "com.google.android.gcm". Instead of contacting a server, register and unregister answer at once
 * with a REGISTRATION broadcast, limited to the app's package and to holders of its C2D_MESSAGE
 * permission.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar, together with the part of the push service it talks to: register hands
 * out a registration id and answers, as the service would, with a REGISTRATION broadcast to the
 * app's receiver; unregister answers with an "unregistered" one. The id and the
 * registered-on-server flag are kept in the library's preferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
	private static final long ON_SERVER_LIFESPAN_MS = 7L * 24 * 60 * 60 * 1000;

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/** The push service here is this stand-in, so every device with API 8+ is supported. */
	public static void checkDevice(Context context) {
		if (android.os.Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and a
	 * receiver guarded by the SEND permission that handles REGISTRATION and RECEIVE.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		String permission = pkg + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		HashSet<String> guarded = new HashSet<String>();
		try {
			PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
			if (info.receivers != null)
				for (ActivityInfo receiver : info.receivers)
					if (PERMISSION_SEND.equals(receiver.permission))
						guarded.add(receiver.name);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + pkg);
		}
		if (guarded.isEmpty())
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(pkg);
			List<ResolveInfo> found = pm.queryBroadcastReceivers(intent, 0);
			boolean ok = false;
			for (ResolveInfo ri : found)
				ok |= guarded.contains(ri.activityInfo.name);
			if (!ok)
				throw new IllegalStateException("No receiver for action " + action);
		}
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// The GCM library also returns "" once the app's version code differs from the one saved
		// with the id. This stub stores no version, so an id survives app updates.
		return prefs(context).getString("regId", "");
	}

	/** The push token the app sends with its changes: the registration id. */
	public static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static void clearRegistration(Context context) {
		setRegistrationId(context, "");
	}

	/**
	 * Asks the push service for a registration id for these senders; the answer comes back as a
	 * REGISTRATION broadcast to the app, handled by its GCMBroadcastReceiver.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		Intent answer = new Intent(ACTION_REGISTRATION);
		for (String sender : senderIds)
			if (sender == null || sender.length() == 0) {
				answer.putExtra("error", "INVALID_SENDER");
				deliver(context, answer);
				return;
			}
		String regId = "APA91" + UUID.randomUUID().toString().replace("-", "")
				+ Integer.toHexString((context.getPackageName() + "|" + join(senderIds)).hashCode());
		answer.putExtra("registration_id", regId);
		deliver(context, answer);
	}

	/** Asks the push service to drop this device's id; the answer says "unregistered". */
	public static void unregister(Context context) {
		Intent answer = new Intent(ACTION_REGISTRATION);
		answer.putExtra("unregistered", context.getPackageName());
		deliver(context, answer);
	}

	private static void deliver(Context context, Intent answer) {
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		context.sendBroadcast(answer, context.getPackageName() + ".permission.C2D_MESSAGE");
	}

	private static String join(String[] ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids)
			sb.append(id).append(',');
		return sb.toString();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag)
				.putLong("onServerExpirationTime", System.currentTimeMillis() + ON_SERVER_LIFESPAN_MS).commit();
	}

	/** True while the flag is set and has not expired. */
	public static boolean isRegisteredOnServer(Context context) {
		SharedPreferences p = prefs(context);
		boolean onServer = p.getBoolean("onServer", false);
		if (onServer && System.currentTimeMillis() > p.getLong("onServerExpirationTime", -1))
			return false;
		return onServer;
	}

	/** The stand-in holds no receiver or retry timer per activity, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}
}
