package com.obratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** Sends what GCM sends through the app's own receiver, then runs the service that the receiver starts. */
	void gcm(String action, String key, String value, java.util.function.BooleanSupplier handled) throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent." + action).addCategory("com.obratix").putExtra(key, value));
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		Waiting.until(handled);
	}

	@Test
	public void registrationAnswersReachTheService() throws Exception {
		gcm("REGISTRATION", "registration_id", "reg-9", () -> "reg-9".equals(Config.registrationId));
		assertEquals("reg-9", GCMRegistrar.getRegistrationId(app));
		gcm("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE", () -> "SERVICE_NOT_AVAILABLE".equals(GCMIntentService.regsId));
	}

	@Test
	public void aMessageIsNotifiedAndItsTapShowsItInMainActivity() throws Exception {
		NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		gcm("RECEIVE", "message", "Outage tonight", () -> shadowOf(manager).getNotification(1) != null);
		Notification note = shadowOf(manager).getNotification(1);
		assertEquals("Power Net", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Outage tonight", note.extras.getString(Notification.EXTRA_TEXT));

		note.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, open).setup();
		assertEquals("Outage tonight", shadowOf((AlertDialog)ShadowDialog.getShownDialogs().get(0)).getMessage());
	}
}
