/*
 * Tests PostServerOptimized on its own, through its Token and News requests. The first test
 * answers on the app's port with a raw HttpServer that records each request's Cookie header and
 * raw body, so it can check how values are encoded and that the login's Set-Cookie is sent on
 * later posts. The second checks that a failed request's error dialog appears only on the activity
 * that is still open.
 */
package com.obratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostServerOptimizedTest {

	final List<String> cookies = new ArrayList<>();
	final List<String> bodies = new ArrayList<>();
	/**
	 * Each Token callback appends the response text and then the validity flag, so each post adds
	 * two entries.
	 */
	final List<Object> results = new ArrayList<>();

	void post(Activity act, String path, List<Object> keys, List<Object> values) throws Exception {
		// Counting from the current size makes the wait end on this post's callback, not an
		// earlier one.
		int before = results.size();
		new PostServerOptimized("", (res, isValid) -> { results.add(res); results.add(isValid); }, path,
				new ArrayList<>(keys), new ArrayList<>(values), act, null, PostServerOptimized.RequestType.Token).execute();
		Host.until(() -> results.size() > before);
	}

	@Test
	public void sendsTheValuesItKnowsAndCarriesTheLoginCookie() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(PostServerOptimized.MainUrlLink).getPort()), 0);
		server.createContext("/Rest/", exchange -> {
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			// ISO-8859-1 maps each byte to one char, so the file part's raw bytes can be searched
			// as text.
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			// Only a path ending in /login gets the cookie and a "true" response; every other path
			// is answered "false".
			boolean login = exchange.getRequestURI().getPath().endsWith("/login");
			if (login) {
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
			}
			byte[] answer = ("{\"response\":\"" + login + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			Activity act = Robolectric.buildActivity(Activity.class).setup().get();
			// Integer, Double, ByteArrayBody and Long values: the first three are expected as
			// parts, while the Long must be left out of the body.
			post(act, "login", Arrays.asList("data[User][age]", "data[User][rate]", "data[User][image]", "data[User][since]"),
					Arrays.asList(42, 1.5, new ByteArrayBody("PNGBYTES".getBytes(), "me.png"), 7L));
			// The first post is sent before any login answer, so it carries no Cookie header.
			assertNull(cookies.get(0));
			String body = bodies.get(0);
			// A part's value sits between the blank line that ends its headers and the CRLF before
			// the next boundary.
			assertTrue(body, body.contains("name=\"data[User][age]\"") && body.contains("\r\n\r\n42\r\n"));
			assertTrue(body, body.contains("name=\"data[User][rate]\"") && body.contains("\r\n\r\n1.5\r\n"));
			assertTrue(body, body.contains("filename=\"me.png\"") && body.contains("\r\n\r\nPNGBYTES\r\n"));
			assertFalse(body, body.contains("data[User][since]"));
			assertEquals(Arrays.asList("{\"response\":\"true\"}", true), results);

			post(act, "profile", Arrays.asList("data[User][name]"), Arrays.asList("Ana"));
			assertEquals("session=abc", cookies.get(1));
			assertTrue(bodies.get(1).contains("\r\n\r\nAna\r\n"));
			// Index 3 is the second post's flag; the "false" answer for "profile" must give false.
			assertEquals(false, results.get(3));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailedRequestShowsItsErrorOnlyOnItsOwnOpenScreen() throws Exception {
		Activity leaving = Robolectric.buildActivity(Activity.class).setup().get();
		Activity open = Robolectric.buildActivity(Activity.class).setup().get();
		// Nothing is started on the port in this test, so both requests fail.
		new PostServerOptimized((res, isValid, type) -> {}, "news", leaving, null, PostServerOptimized.RequestType.News).execute();
		leaving.finish();
		new PostServerOptimized((res, isValid, type) -> {}, "news", open, null, PostServerOptimized.RequestType.News).execute();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// An AlertDialog's context wraps the activity it was built on, so its base context
		// identifies the screen that got the error.
		assertSame(open, ((ContextWrapper)ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}
}
