/*
 * Decodes the query and body as UTF-8 form pairs and splits Cookie headers at construction; a
 * repeated name keeps its last value, a form name without '=' maps to empty, and a cookie without
 * '=' is dropped.
 */
package net.aionstudios.jdc.content;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JDC request variables: the query, the url-encoded form body and the cookies of
 * one request, and the response code and redirect that processors set.
 */
public class RequestVariables {

	private final String page;
	private final Map<String, String> get;
	private final Map<String, String> post;
	private final Map<String, String> requestCookies = new HashMap<>();
	private ResponseCode responseCode = ResponseCode.OK;
	private String redirect;

	public RequestVariables(HttpExchange he) throws IOException {
		page = he.getRequestURI().getPath();
		get = parseForm(he.getRequestURI().getRawQuery());
		post = parseForm(new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		for (String header : he.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2) {
					requestCookies.put(kv[0], kv[1]);
				}
			}
		}
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	public Map<String, String> getGet() {
		return get;
	}

	public Map<String, String> getPost() {
		return post;
	}

	public Map<String, String> getRequestCookies() {
		return requestCookies;
	}

	/**
	 * The request path without its query.
	 */
	public String getPage() {
		return page;
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

}
