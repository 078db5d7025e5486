/*
 * Handles GCM callbacks and turns each pushed message into a system notification that opens
 * MainActivity. Registration stores the id in Config.registrationId, which MainActivity.SendToken
 * later posts to the server. The message's "message" extra becomes the notification text and is
 * also passed on as the "tvtitlenoti" extra, which MainActivity shows in a dialog when it starts.
 */
package com.obratix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;

@SuppressLint("ParserError")
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Static and shared by all instances; it holds the last registration id or the error id passed
	 * to onError.
	 */
	public static String regsId;
	public GCMIntentService() {
		super(Config.GCMSenderId);
		// Replaces this thread's StrictMode policy with one that permits every operation, so no
		// StrictMode check fires on it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	static int counter=0;
	@Override
	protected void onError(Context context, String errorId) {
		regsId = errorId;
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only android.net.ParseException is caught; any other runtime exception from building the
		// notification propagates.
		try {
			handleMessage(context,intent);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		handleRegistration(context, regId);
		regsId = regId;
	}
	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	private void handleMessage(Context context,Intent intent) {

		Context cxt = getApplicationContext();
		CharSequence tickerText = "Power Net";
		String msg = intent.getStringExtra("message");
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, so tapping
		// the notification returns to it with the message extra.
		Intent descnoti = new Intent(cxt, MainActivity.class);
		descnoti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		descnoti.putExtra("tvtitlenoti", msg);
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder notificationBuilder = new Notification.Builder(cxt);
		notificationBuilder.setTicker(tickerText);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder.setSmallIcon(R.drawable.powernetlogo);
		} 
		else {
			notificationBuilder.setSmallIcon(R.drawable.powernetlogo);
		}
		notificationBuilder.setContentTitle(tickerText);
		notificationBuilder.setContentText(msg); 
		notificationBuilder.setLights(Color.RED, 600, 600);
		notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI); 
		notificationBuilder.setVibrate(new long[]{50, 50, 100, 300});
		
		Notification notification = notificationBuilder.build();
		// The current time truncated to int is the request code, so each message gets its own
		// PendingIntent; FLAG_ONE_SHOT lets it fire once.
		PendingIntent pendingIntent = PendingIntent.getActivity(cxt, (int) when, descnoti, PendingIntent.FLAG_ONE_SHOT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; 
		notification.contentIntent = pendingIntent;
		// The fixed id 1 means a new message replaces any notification still shown rather than
		// adding another.
		notificationManager.notify(1, notification);
	}

	private void handleRegistration(Context context, String registration) {
		Config.registrationId = registration;
		regsId = registration;
	}

	static SharedPreferences mPref;
}
