/*
 * Tests session issuing, the session and ajax token shown on the home page, the single-use, page-
 * and session-bound form token, and the three purge jobs. The purge tests call each job's run()
 * directly and straddle its cutoff by one minute on either side.
 */
package com.lannotra.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannotra.web.ajax.PurgeAjaxTokensCronJob;
import com.lannotra.web.form.PurgeFormTokensCronJob;
import com.lannotra.web.session.PurgeSessionsCronJob;

import java.net.http.HttpResponse;

import net.aionstudios.jdc.cron.CronJob;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionTest {

	@BeforeAll
	static void start() throws Exception {
		Site.start();
	}

	@Test
	void firstVisitGetsASessionThatIsKeptWhileAnUnknownOneIsReplaced() throws Exception {
		String id = Site.newSession();
		// IDs are made by the same generator call as ajax tokens, with length 64.
		assertEquals(64, id.length());
		assertEquals(1, Site.sql("SELECT * FROM `hoh_front`.`sessions` WHERE `sessionID` = ?;", id).size());
		// A known cookie is kept, so no Set-Cookie header is sent.
		assertTrue(Site.get("/news.jdc", "Cookie", "sessionID=" + id).headers().firstValue("Set-Cookie").isEmpty());
		String replaced = Site.get("/", "Cookie", "sessionID=unknown").headers().firstValue("Set-Cookie").orElseThrow();
		assertTrue(replaced.startsWith("sessionID="));
		// An unknown ID is replaced rather than inserted as given.
		assertNotEquals("sessionID=unknown", replaced.substring(0, replaced.indexOf(';')));
	}

	@Test
	void homePageShowsTheSessionIdAndAStoredAjaxToken() throws Exception {
		String id = Site.newSession();
		String body = Site.get("/", "Cookie", "sessionID=" + id).body();
		assertTrue(body.contains("<span>" + id + "</span>"));
		// The (?s) flag lets .* cross lines, so the whole body reduces to the captured token.
		String token = body.replaceFirst("(?s).*data-ajax-token=\"(\\w+)\".*", "$1");
		assertEquals(1, Site.sql("SELECT * FROM `hoh_ajax`.`ajax_tokens` WHERE `token` = ? AND `sessionID` = ?;", token, id).size());
	}

	@Test
	void formTokenIsValidOnceForItsOwnPageAndSession() throws Exception {
		Site.addUser("tokenuser", 1);
		String id = Site.newSession();
		String other = Site.newSession();
		String form = "login=true&username=tokenuser&password=Secret%21123&formToken=";
		String signinToken = Site.formToken(Site.get("/account/signin.jdc", "Cookie", "sessionID=" + id).body());
		String signupToken = Site.formToken(Site.get("/account/signup.jdc", "Cookie", "sessionID=" + id).body());
		// A right token under another session fails validation, so the form is shown again with
		// 200 instead of a redirect.
		assertEquals(200, Site.post("/account/signin.jdc", form + signinToken, "Cookie", "sessionID=" + other).statusCode());
		// A token issued for the sign-up page is rejected on the sign-in page.
		assertEquals(200, Site.post("/account/signin.jdc", form + signupToken, "Cookie", "sessionID=" + id).statusCode());
		assertEquals(302, Site.post("/account/signin.jdc", form + signinToken, "Cookie", "sessionID=" + id).statusCode());
		// The successful post deleted the token, so reusing it fails.
		HttpResponse<String> again = Site.post("/account/signin.jdc", form + signinToken, "Cookie", "sessionID=" + id);
		assertEquals(200, again.statusCode());
		// The failed form echoes the posted username back into its input.
		assertTrue(again.body().contains("value=\"tokenuser\""));
	}

	@Test
	void sessionPurgeDeletesOnlySessionsOlderThanADay() {
		assertPurges(new PurgeSessionsCronJob(), "INSERT INTO `hoh_front`.`sessions` (`sessionID`, `created`) VALUES (?, NOW() - INTERVAL ? MINUTE);",
				"SELECT * FROM `hoh_front`.`sessions` WHERE `sessionID` = ?;", 1439);
	}

	@Test
	void formTokenPurgeDeletesOnlyTokensOlderThan29Minutes() {
		assertPurges(new PurgeFormTokensCronJob(), "INSERT INTO `hoh_front`.`form_tokens` (`token`, `page`, `created`) VALUES (?, '/', NOW() - INTERVAL ? MINUTE);",
				"SELECT * FROM `hoh_front`.`form_tokens` WHERE `token` = ?;", 29);
	}

	@Test
	void ajaxTokenPurgeDeletesOnlyTokensOlderThan89Minutes() {
		assertPurges(new PurgeAjaxTokensCronJob(), "INSERT INTO `hoh_ajax`.`ajax_tokens` (`token`, `created`) VALUES (?, NOW() - INTERVAL ? MINUTE);",
				"SELECT * FROM `hoh_ajax`.`ajax_tokens` WHERE `token` = ?;", 89);
	}

	/**
	 * Inserts one row minutes+1 old and one minutes-1 old. For sessions that is 1440 and 1438
	 * against a cutoff of 1439, so only the first must be deleted. nanoTime keeps the keys unique
	 * across runs.
	 */
	private static void assertPurges(CronJob job, String insert, String find, int minutes) {
		String old = "old" + System.nanoTime();
		String young = "young" + System.nanoTime();
		Site.sql(insert, old, minutes + 1);
		Site.sql(insert, young, minutes - 1);
		job.run();
		assertTrue(Site.sql(find, old).isEmpty());
		assertEquals(1, Site.sql(find, young).size());
	}

}
