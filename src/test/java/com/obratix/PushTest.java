/*
 * Plays the push service's part through Host.push and checks what GCMIntentService makes of it. A
 * registration answer must reach both Config.registrationId and GCMRegistrar's stored id, and an
 * error answer must land in GCMIntentService.regsId. A message must become notification 1, whose
 * tap opens MainActivity showing the message in a dialog.
 */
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

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationAnswersReachTheService() throws Exception {
		Host.push(new Intent(REGISTRATION).putExtra("registration_id", "reg-9"));
		Host.until(() -> "reg-9".equals(Config.registrationId));
		assertEquals("reg-9", GCMRegistrar.getRegistrationId(app));
		// With neither registration_id nor unregistered, the base service passes the "error" extra
		// to onError.
		Host.push(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Host.until(() -> "SERVICE_NOT_AVAILABLE".equals(GCMIntentService.regsId));
	}

	@Test
	public void aMessageIsNotifiedAndItsTapShowsItInMainActivity() throws Exception {
		NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Outage tonight"));
		Host.until(() -> shadowOf(manager).getNotification(1) != null);
		Notification note = shadowOf(manager).getNotification(1);
		assertEquals("Power Net", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Outage tonight", note.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent records the started activity; building MainActivity from that
		// intent must show the message as its first dialog.
		note.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, open).setup();
		assertEquals("Outage tonight", shadowOf((AlertDialog)ShadowDialog.getShownDialogs().get(0)).getMessage());
	}
}
