/*
 * Smoke tests of the running site: the home page and its footer, the escaped 404 page, and the
 * analytics row stored for each request. Analytics rows are picked out by a random request ID sent
 * in a header, so earlier rows in the table do not interfere.
 */
package com.lannotra.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.time.Year;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SiteTest {

	@BeforeAll
	static void start() throws Exception {
		Site.start();
	}

	@Test
	void startServesTheHomePageWithTheFooter() throws Exception {
		HttpResponse<String> r = Site.get("/");
		assertEquals(200, r.statusCode());
		// The footer year is expected to match the current year.
		assertTrue(r.body().contains("&copy; " + Year.now().getValue() + " Example Robotics. All Rights Reserved."));
	}

	@Test
	void unknownPageAnswers404WithTheUriEscaped() throws Exception {
		HttpResponse<String> r = Site.get("/it's-missing.jdc");
		assertEquals(404, r.statusCode());
		// The apostrophe in the path comes back HTML-escaped as &#39;.
		assertTrue(r.body().contains("We couldn't find a resource at /it&#39;s-missing.jdc on this server."));
	}

	@Test
	void analyticsRecordsTheParsedAgentPageAndStatus() throws Exception {
		// The random ID tags this run's requests; the second one appends "-404", so LIKE ray%
		// finds both.
		String ray = UUID.randomUUID().toString();
		String firefox = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0";
		// Only the first request sends a country header, and only that row's country is checked.
		Site.get("/", "User-Agent", firefox, "Cf-Ray", ray, "Cf-Ipcountry", "NZ");
		Site.get("/nothing.jdc", "User-Agent", firefox, "Cf-Ray", ray + "-404");
		// Ordering by errorCode puts the 200 row before the 404 row.
		List<Map<String, Object>> rows = Site.sql("SELECT * FROM `hoh_front`.`analytics` WHERE `rayID` LIKE ? ORDER BY `errorCode`;", ray + "%");
		assertEquals(2, rows.size());
		assertEquals("/", rows.get(0).get("requestPage"));
		assertEquals(200, rows.get(0).get("errorCode"));
		assertEquals("NZ", rows.get(0).get("originCountry"));
		assertEquals("Firefox", rows.get(0).get("agentName"));
		// The agent string's OS part is expected to be parsed into this readable name.
		assertEquals("Windows 10", rows.get(0).get("agentOS_Carrier"));
		assertEquals("/nothing.jdc", rows.get(1).get("requestPage"));
		assertEquals(404, rows.get(1).get("errorCode"));
	}

}
