/*
 * Stand-in for the app's API server, which is not here: it answers the two posts that the app makes,
 * "news" and "token", under /Rest/ on this machine, from the news file it is given and what it is sent.
 * Start it by itself with: java stubs/api/com/obratix/api/ApiServer.java PORT NEWS_FILE
 */
package com.obratix.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	static final String TRUE = "{\"response\":\"true\"}", FALSE = "{\"response\":\"false\"}";
	static final String[] TOKEN_FIELDS = {"data[Token][device]", "data[Token][deviceId]", "data[Token][token]"};
	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	/** Every token post received, its fields and its Cookie header, oldest first. */
	public final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
	final HttpServer server;
	final Path news;

	public ApiServer(int port, Path news) throws IOException {
		this.news = news;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Rest/news", exchange -> answer(exchange, news()));
		server.createContext("/Rest/token", exchange -> answer(exchange, token(exchange)));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The news file as it is now, when it holds a JSON array. */
	String news() {
		try {
			String text = Files.readString(news).trim();
			if (text.startsWith("[") && text.endsWith("]")) {
				return text;
			}
		} catch (IOException e) {
			System.out.println("news file unreadable: " + e);
		}
		return FALSE;
	}

	String token(HttpExchange exchange) throws IOException {
		Map<String, String> post = fields(exchange);
		post.put("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
		tokens.add(post);
		System.out.println("token post: " + post);
		for (String field : TOKEN_FIELDS) {
			if (post.getOrDefault(field, "").isEmpty()) {
				return FALSE;
			}
		}
		return TRUE;
	}

	/** The fields of a multipart/form-data body, by name. */
	static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return fields;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + type.substring(at + 9).split(";")[0]))) {
			int blank = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (blank >= 0 && name.find() && name.start() < blank) {
				String value = part.substring(blank + 4);
				fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			}
		}
		return fields;
	}

	static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("API stand-in on http://127.0.0.1:" + args[0] + "/Rest/ serving " + args[1]);
	}
}
