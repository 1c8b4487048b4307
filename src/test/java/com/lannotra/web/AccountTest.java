/*
 * Drives sign-up, email verification, sign-in and the return links over HTTP against the site that
 * Site.start launches. A GreenMail SMTP extension catches the mail the site sends. Each form post
 * first fetches its form page with the same session cookie to get a token, because tokens are
 * bound to page and session. Tests delete or re-add their usernames first, so reruns against the
 * same database start clean.
 */
package com.lannotra.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aionstudios.jdc.util.SecurityUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class AccountTest {

	/**
	 * ServerSetupTest.SMTP listens on port 3025, where Site points the site's mail. The extension
	 * resets per test by default, so each test can expect exactly the mails it caused.
	 */
	@RegisterExtension
	static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

	@BeforeAll
	static void start() throws Exception {
		Site.start();
	}

	/**
	 * EMAIL is a placeholder that signUp replaces, and %21 is an encoded "!", so the password is
	 * Abcdef1!. Username and formToken are appended per call.
	 */
	private static final String GOOD = "firstname=Grace&lastname=Hopper&email=EMAIL&password=Abcdef1%21&repassword=Abcdef1%21&policyconsent=on&join=true";

	/**
	 * Gets the sign-up form and posts it with its token and the session cookie.
	 */
	private static HttpResponse<String> signUp(String username, String fields) throws Exception {
		// The token is fetched from the sign-up page under this session, matching the page and
		// session of the post that follows.
		String id = Site.newSession();
		String token = Site.formToken(Site.get("/account/signup.jdc?pageReturn=/news.jdc", "Cookie", "sessionID=" + id).body());
		return Site.post("/account/signup.jdc?pageReturn=%2Fnews.jdc", fields.replace("EMAIL", username + "%40example.com") + "&username=" + username + "&formToken=" + token,
				"Cookie", "sessionID=" + id);
	}

	/**
	 * Signs up a new user and returns the path of the verify link that was mailed.
	 */
	private static String signUpAndReadLink(String username) throws Exception {
		// The earlier user is removed first, or "username in use" would block the 302.
		Site.sql("DELETE FROM `hoh_front`.`users` WHERE `username` = ?;", username);
		assertEquals(302, signUp(username, GOOD).statusCode());
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		// Group 1 is the link's path after the site's base URL, up to the href's closing quote,
		// and group 2 is the token alone.
		Matcher m = Pattern.compile("https://teamsite.example(/account/verify.jdc\\?token=(\\w+))\"").matcher(GreenMailUtil.getBody(received[0]));
		assertTrue(m.find());
		assertEquals(128, m.group(2).length());
		return m.group(1);
	}

	@Test
	void signUpStoresASaltedUserAndMailsTheVerifyLink() throws Exception {
		Site.sql("DELETE FROM `hoh_front`.`users` WHERE `username` = ?;", "grace_h");
		HttpResponse<String> r = signUp("grace_h", GOOD);
		// The redirect keeps pageReturn percent-encoded, as it arrived in the post URL.
		assertEquals("/account/verifynotification.jdc?pageReturn=%2Fnews.jdc", r.headers().firstValue("Location").orElseThrow());
		Map<String, Object> user = Site.sql("SELECT * FROM `hoh_front`.`users` WHERE `username` = ?;", "grace_h").get(0);
		// The stored hash is recomputed from the decoded password and the stored salt to confirm
		// the salt was used.
		assertEquals(SecurityUtils.sha512PasswordHash("Abcdef1!", (String) user.get("salt")), user.get("passhash"));
		assertEquals(1, Site.sql("SELECT * FROM `hoh_front`.`verification` WHERE `uid` = ?;", user.get("uid")).size());
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("grace_h@example.com", received[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(received[0]).matches("(?s).*verify.jdc\\?token=\\w{128}\".*"));
	}

	@Test
	void signUpWithBadFieldsShowsEachErrorAndAddsNoUser() throws Exception {
		// Adding taken_name, even unverified, is enough to trigger the username-in-use error.
		Site.addUser("taken_name", 0);
		Site.sql("DELETE FROM `hoh_front`.`users` WHERE `username` = ?;", "other_name");
		// The user count before the failed attempts is compared at the end to show that nothing
		// was inserted.
		int users = Site.sql("SELECT `uid` FROM `hoh_front`.`users`;").size();
		assertTrue(signUp("taken_name", GOOD).body().contains("That username is in use"));
		// One post breaks two fields: the repeated password differs and the consent box is
		// missing.
		HttpResponse<String> r = signUp("other_name", GOOD.replace("repassword=Abcdef1%21", "repassword=Other1%21").replace("&policyconsent=on", ""));
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("Does not match"));
		assertTrue(r.body().contains("You must agree to terms and policies"));
		assertEquals(users, Site.sql("SELECT `uid` FROM `hoh_front`.`users`;").size());
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	void verifyLinkWorksOnce() throws Exception {
		String link = signUpAndReadLink("verify_me");
		assertTrue(Site.get(link).body().contains("Email Verified."));
		assertEquals(1, Site.sql("SELECT `verified` FROM `hoh_front`.`users` WHERE `username` = ?;", "verify_me").get(0).get("verified"));
		// The second visit fails, showing the verification token is spent after one use.
		assertTrue(Site.get(link).body().contains("Invalid Verification Token."));
		assertTrue(Site.get("/account/verify.jdc").body().contains("Missing Verification Token."));
	}

	@Test
	void signInNeedsTheRightPasswordAndAVerifiedAccount() throws Exception {
		Site.addUser("signin_ok", 1);
		Site.addUser("signin_new", 0);
		String id = Site.newSession();
		// "Secret%21123" decodes to Secret!123, the password that Site.addUser stores.
		HttpResponse<String> r = signIn(id, "signin_ok", "Secret%21123");
		assertEquals(302, r.statusCode());
		assertEquals("/events.jdc", r.headers().firstValue("Location").orElseThrow());
		// addUser gives each user the uid "uid-" plus the username.
		assertEquals("uid-signin_ok", Site.sql("SELECT `uid` FROM `hoh_front`.`sessions` WHERE `sessionID` = ?;", id).get(0).get("uid"));
		assertTrue(signIn(id, "signin_ok", "Wrong%21123").body().contains("Wrong username or password"));
		assertTrue(signIn(id, "signin_new", "Secret%21123").body().contains("Verify your email before signing in"));
	}

	/**
	 * Each call fetches a new token because a token passes only once.
	 */
	private static HttpResponse<String> signIn(String id, String username, String password) throws Exception {
		String token = Site.formToken(Site.get("/account/signin.jdc?pageReturn=/events.jdc", "Cookie", "sessionID=" + id).body());
		return Site.post("/account/signin.jdc?pageReturn=%2Fevents.jdc", "login=true&username=" + username + "&password=" + password + "&formToken=" + token,
				"Cookie", "sessionID=" + id);
	}

	@Test
	void returnLinksForwardPageReturnOnTheFormPagesAndTheCurrentPageElsewhere() throws Exception {
		// On the sign-in page the sign-up link forwards the incoming pageReturn, re-encoded.
		assertTrue(Site.get("/account/signin.jdc?pageReturn=/news.jdc").body().contains("href=\"/account/signup.jdc?pageReturn=%2Fnews.jdc\""));
		// Without an incoming pageReturn the form page's link carries none.
		assertTrue(Site.get("/account/signup.jdc").body().contains("href=\"/account/signin.jdc\""));
		String other = Site.get("/account/verifynotification.jdc").body();
		// On other pages both links return to the current page.
		assertTrue(other.contains("href=\"/account/signup.jdc?pageReturn=%2Faccount%2Fverifynotification.jdc\""));
		assertTrue(other.contains("href=\"/account/signin.jdc?pageReturn=%2Faccount%2Fverifynotification.jdc\""));
	}

}
