/*
 * Exercises MainActivity's news list and NewsDescription against a local ApiServer. Each test
 * writes the news file, starts the server on the app's port, builds the activity and then polls
 * with Host.until, because the request answers on another thread. The server reads the file again
 * on every request, so a test can rewrite it between requests to change the next answer.
 */
package com.obratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obratix.api.ApiServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The three placeholders take the same number, so format(ITEM, 2, 2, 2) gives title T2, body
	 * B2 and created D2, which the tests read back joined as "T2 B2 D2".
	 */
	static final String ITEM = "{\"title\":\"T%s\",\"body\":\"B%s\",\"created\":\"D%s\"}";
	Path news;
	ApiServer server;

	@Before
	public void startServer() throws Exception {
		news = Files.createTempFile("news", ".json");
		Files.writeString(news, "[" + String.format(ITEM, 1, 1, 1) + "," + String.format(ITEM, 2, 2, 2) + "]");
		// The port comes from MainUrlLink so that the app's requests land here; the server must be
		// up before any activity is built.
		server = new ApiServer(URI.create(PostServerOptimized.MainUrlLink).getPort(), news);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		Files.delete(news);
	}

	static String text(View view, int id) {
		return ((TextView)view.findViewById(id)).getText().toString();
	}

	/**
	 * False while no dialog has been shown yet, so Host.until can poll it from the start.
	 */
	static boolean latestDialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && message.equals(shadowOf(dialog).getMessage());
	}

	static ListView loaded(MainActivity act) throws InterruptedException {
		ListView list = (ListView)act.findViewById(R.id.ListNews);
		// Rows are only children once the list has laid them out, so a nonzero child count means
		// the response has been parsed and handed to the adapter.
		Host.until(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void listShowsTheItemsNewestFirstAndRefreshLoadsThemAgain() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = loaded(act);
		assertEquals(2, list.getCount());
		// The file lists item 1 before item 2, yet row 0 must show item 2: the list is expected in
		// reverse file order.
		View row = list.getChildAt(0);
		assertEquals("T2 B2 D2", text(row, R.id.tvTitle) + " " + text(row, R.id.tvDescription) + " " + text(row, R.id.tvDate));
		assertFalse(act.pDialog.isShowing());

		// Only the next request sees this one-item array, so the refresh click must send a new
		// request for the count to drop to 1.
		Files.writeString(news, "[" + String.format(ITEM, 3, 3, 3) + "]");
		act.findViewById(R.id.imgRefresh).performClick();
		Host.until(() -> list.getCount() == 1);
		// The adapter's item at a position is expected to be the title string alone.
		assertEquals("T3", list.getItemAtPosition(0));
	}

	@Test
	public void tappingARowOpensItsDetail() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the reversed order, child 1 is item 1, so the detail screen must show "T1 B1 D1".
		loaded(act).getChildAt(1).findViewById(R.id.rel1).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		NewsDescription detail = Robolectric.buildActivity(NewsDescription.class, open).setup().get();
		View screen = detail.getWindow().getDecorView();
		assertEquals("T1 B1 D1", text(screen, R.id.tvTitleDesc) + " " + text(screen, R.id.tvDescriptionDesc) + " " + text(screen, R.id.tvDateDesc));
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theDeviceTokenIsPostedWithTheSessionCookie() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device id, the "Cookie" preference and the registration id must all be in place
		// before the activity is built, or the token post would carry other values.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Cookie", "session=42").commit();
		Config.registrationId = "reg-7";
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.until(() -> !server.tokens.isEmpty());
		// ApiServer.token records the three multipart fields and the request's Cookie header in
		// one map, so this equality checks both the form fields and the header.
		assertEquals(Map.of("data[Token][device]", "Android", "data[Token][deviceId]", "device-7",
				"data[Token][token]", "reg-7", "Cookie", "session=42"), server.tokens.get(0));
	}

	@Test
	public void aFalseResponseSaysTryAgainAndOkClosesTheList() throws Exception {
		// Text that is not a JSON array makes ApiServer.news answer the false response.
		Files.writeString(news, "no news");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tryAgain = act.getString(R.string.errorTryAgain);
		Host.until(() -> latestDialogSays(tryAgain));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click handler runs through the main looper, so it must be idled before
		// isFinishing can be true.
		shadowOf(act.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void noServerSaysErrorInConnection() throws Exception {
		server.stop();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		String noConnection = act.getString(R.string.errorInConnection);
		Host.until(() -> latestDialogSays(noConnection));
	}

	@Test
	public void noNetworkSendsNoRequest() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes Config.checkInternetConnection toast errorInConnection and
		// return false.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(act.getString(R.string.errorInConnection), ShadowToast.getTextOfLatestToast());
		// The pause lets any request thread that did start finish; the adapter still being null
		// afterwards shows no response arrived.
		Thread.sleep(500);
		shadowOf(act.getMainLooper()).idle();
		assertNull(((ListView)act.findViewById(R.id.ListNews)).getAdapter());
		assertFalse(act.pDialog.isShowing());
	}
}
