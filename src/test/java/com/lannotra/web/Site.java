package com.lannotra.web;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aionstudios.jdc.server.JDCServer;
import net.aionstudios.jdc.util.DatabaseUtils;
import net.aionstudios.jdc.util.SecurityUtils;

/**
 * The site as the launcher starts it, once for all tests, on a free port, with mail sent to the
 * test SMTP server on port 3025.
 */
final class Site {

	/**
	 * Zero means not yet started; start() is synchronized and checks it, so several test classes
	 * share one server.
	 */
	private static int port;
	private static final HttpClient client = HttpClient.newHttpClient();

	static synchronized void start() throws Exception {
		if (port == 0) {
			// These are set before the server starts; the site's mailer reads them from the system
			// properties.
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", "3025");
			System.setProperty("mail.from", "site@teamsite.example");
			// Port 0 lets the system pick a free port, which is read back from the bound address.
			port = JDCServer.start("com.lannotra.web.Main", 0).getAddress().getPort();
		}
	}

	static HttpResponse<String> get(String path, String... headers) throws Exception {
		return send(HttpRequest.newBuilder().GET(), path, headers);
	}

	static HttpResponse<String> post(String path, String form, String... headers) throws Exception {
		return send(HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(form))
				.header("Content-Type", "application/x-www-form-urlencoded"), path, headers);
	}

	private static HttpResponse<String> send(HttpRequest.Builder b, String path, String... headers) throws Exception {
		if (headers.length > 0) {
			b.headers(headers);
		}
		// The path is used as given, so callers percent-encode query values themselves.
		return client.send(b.uri(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A new visitor: the session ID that the site gave to a first visit.
	 */
	static String newSession() throws Exception {
		// A request without a cookie makes the site issue one; orElseThrow fails the test if it
		// does not.
		String cookie = get("/").headers().firstValue("Set-Cookie").orElseThrow();
		// From "sessionID=<id>; Path=/" this takes the text between the equals sign and the
		// semicolon.
		return cookie.substring("sessionID=".length(), cookie.indexOf(';'));
	}

	static String formToken(String html) {
		Matcher m = Pattern.compile("name=\"formToken\" value=\"(\\w+)\"").matcher(html);
		// Returns null when the page has no formToken input.
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Stores a user whose password is "Secret!123", as registration stores one.
	 */
	static void addUser(String username, int verified) {
		sql("DELETE FROM `hoh_front`.`users` WHERE `username` = ?;", username);
		// The fixed salt makes the stored hash repeatable, and the uid is "uid-" plus the
		// username.
		sql("INSERT INTO `hoh_front`.`users` (`uid`, `username`, `salt`, `passhash`, `namefirst`, `namelast`, `email`, `verified`) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
				"uid-" + username, username, "SaltSalt", SecurityUtils.sha512PasswordHash("Secret!123", "SaltSalt"), "Ada", "Lovelace", username + "@example.com", verified);
	}

	static List<Map<String, Object>> sql(String sql, Object... params) {
		// Only the first result is used, and its rows come back as column-name maps.
		return DatabaseUtils.prepareAndExecute(sql, false, params).get(0).getResults();
	}

}
