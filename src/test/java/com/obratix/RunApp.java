/*
 * Walks the app's whole path once: splash, the news list with its token post, a detail screen,
 * then a pushed message opened from its notification. The registration answer is pushed before
 * MainActivity is built, so the token post carries the given id. Each step waits with Host.until
 * for the background work before its screen is printed and drawn.
 */
package com.obratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.api.ApiServer;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the host. Launches the app as the launcher does, against the API stand-in
 * with the sample news, plays GCM's part (-Dgcm.id, -Dgcm.message) and the user's, and prints each screen
 * with a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		// The path is relative, so the run must start in the project root.
		ApiServer server = new ApiServer(URI.create(PostServerOptimized.MainUrlLink).getPort(), Path.of("stubs/api/news.json"));
		// ApiServer answers false when deviceId is empty, so a device id is set first.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Splash.class);
			Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
			show("splash", splash.getWindow().getDecorView());
			// SplashTest shows the next activity starts only once 1000 ms have passed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(app).getNextStartedActivity();

			String id = System.getProperty("gcm.id", "demo-registration-id");
			Host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
			Host.until(() -> id.equals(Config.registrationId));
			System.out.println("registered: Config.registrationId = " + Config.registrationId);

			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			ListView list = (ListView)main.findViewById(R.id.ListNews);
			Host.until(() -> list.getChildCount() > 0);
			// Rows alone do not prove the token post has reached the server, so both are awaited.
			Host.until(() -> !server.tokens.isEmpty());
			show("news", main.getWindow().getDecorView());

			list.getChildAt(0).findViewById(R.id.rel1).performClick();
			Activity detail = Robolectric.buildActivity(NewsDescription.class, shadowOf(main).getNextStartedActivity()).setup().get();
			show("detail", detail.getWindow().getDecorView());

			Host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", System.getProperty("gcm.message", "Hello from Power Net")));
			NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
			Host.until(() -> shadowOf(manager).getNotification(1) != null);
			Notification note = shadowOf(manager).getNotification(1);
			System.out.println("== notification: " + note.extras.getString(Notification.EXTRA_TITLE) + ": " + note.extras.getString(Notification.EXTRA_TEXT));
			note.contentIntent.send();
			// Earlier screens may have shown dialogs; clearing them makes index 0 the message
			// dialog.
			ShadowDialog.reset();
			Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
			show("message", ((AlertDialog)ShadowDialog.getShownDialogs().get(0)).getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/**
	 * The bitmap takes the view's laid-out size, which must be above zero for createBitmap, and
	 * NATIVE graphics mode makes the draw produce real pixels; target/ must already exist for the
	 * file to open.
	 */
	static void show(String name, View screen) throws Exception {
		System.out.println("== " + name + ":");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth first, parents before children; only TextViews that are shown print,
	 * and the loop runs only for ViewGroups.
	 */
	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("   " + ((TextView)view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			print(((ViewGroup)view).getChildAt(i));
		}
	}
}
