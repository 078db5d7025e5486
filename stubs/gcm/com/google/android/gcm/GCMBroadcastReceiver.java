/*
 * Stand-in for Google's GCM client library, which no package registry serves: the members that the
 * app calls or overrides, written from those callers. Google's push service itself is not here.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands every push broadcast (a registration answer or a message) on to the app's intent service. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
