/*
 * Stand-in for Google's GCM client library, which no package registry serves: the members that the
 * app calls or overrides, written from those callers. Google's push service itself is not here, so
 * nothing answers the registration request on this machine.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** Asks the push service for a registration id and keeps the one that its answer brings. */
public final class GCMRegistrar {

	private static final String KEY = "regId";

	private GCMRegistrar() {
	}

	/** The answer comes back later as a REGISTRATION broadcast to the app's GCMBroadcastReceiver. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(KEY).commit();
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(KEY, registrationId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
