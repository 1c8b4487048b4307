/*
 * Builds the sign-in form's inputs and, when the request posts login=true with a valid form token,
 * checks the credentials and signs the session in. generateContent reads pageReturn from the query
 * string and login, username and password from the post body. It points the form's action back at
 * the sign-in page with pageReturn URL-encoded, then runs the check. The check reads the Boolean
 * formValid from pageVariables, which ValidateFormTokenProcessor puts there. A wrong password or
 * unknown user marks both inputs, an unverified account marks the username, and success stores the
 * uid on the session row and redirects to pageReturn.
 */
package com.lannotra.web.account;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.aionstudios.jdc.content.JDCElement;
import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.database.QueryResults;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;
import net.aionstudios.jdc.util.SecurityUtils;

/**
 * The sign-in form, twin of the register form. The form token comes from form:generate, placed
 * inside the form on the page.
 */
public class LoginFormAccountProcessor extends ElementProcessor {

	public LoginFormAccountProcessor(ProcessorSet s) {
		super("loginform", s, ComputeSchedule.LIVE);
	}

	/**
	 * Usernames are looked up exactly, and only the first returned row is used.
	 */
	private String findUserQuery = "SELECT * FROM `hoh_front`.`users` WHERE `username` = ?;";
	/**
	 * Signing in means writing the user's uid onto the row of the current session; no new session
	 * is made.
	 */
	private String sessionUserQuery = "UPDATE `hoh_front`.`sessions` SET `uid` = ? WHERE `sessionID` = ?;";

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars,
			Map<String, Object> pageVariables) {
		// Without a pageReturn query parameter, the user is sent back to the site root.
		String pageReturn = (vars.getGet().containsKey("pageReturn")?(String)vars.getGet().get("pageReturn"):"/");
		// Only the exact string "true", which the hidden input lhi posts, starts the credential
		// check; a plain page load leaves this empty.
		String loginVal = (vars.getPost().containsKey("login")?(String)vars.getPost().get("login"):"");
		String unVal = (vars.getPost().containsKey("username")?(String)vars.getPost().get("username"):"");
		// Unlike the username, the password is never written back into its input, so a failed
		// attempt keeps the name but clears the password.
		String pVal = (vars.getPost().containsKey("password")?(String)vars.getPost().get("password"):"");
		
		// Username
		JDCElement une = new JDCElement("input").setAttribute("type", "text").setAttribute("name", "username").setAttribute("placeholder", "Username").setAttribute("value", unVal).setAttribute("autofocus", null);
		// Each error paragraph shares its input's name and stays empty unless a check below sets
		// its text.
		JDCElement unp = new JDCElement("p").setAttribute("name", "username").setAttribute("class", "error-text");
		// Password
		JDCElement pwe = new JDCElement("input").setAttribute("type", "password").setAttribute("name", "password").setAttribute("placeholder", "Password");
		JDCElement pwp = new JDCElement("p").setAttribute("name", "password").setAttribute("class", "error-text");
		// Login hidden input to indicate we have signed in
		JDCElement lhi = new JDCElement("input").setAttribute("type", "hidden").setAttribute("name", "login").setAttribute("value", "true");
		// Submit button
		JDCElement sbm = new JDCElement("input").setAttribute("type", "submit").setAttribute("name", "btnSubmit").setAttribute("class", "button-hollow-fill button-right button-half").setAttribute("value", "Sign In");
		
		try {
			// For example pageReturn "/events.jdc" gives the action
			// "/account/signin.jdc?pageReturn=%2Fevents.jdc". UTF-8 is a charset every JVM must
			// support, so the catch is not reached in practice.
			element.setAttribute("action", "/account/signin.jdc?pageReturn=" + URLEncoder.encode(pageReturn, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The && short-circuits, so formValid is only read once login=true has been posted.
		if (loginVal.equals("true") && ((Boolean)pageVariables.get("formValid")).booleanValue()) {
			QueryResults userresult = DatabaseUtils.prepareAndExecute(findUserQuery, true, unVal).get(0);
			// The password is hashed with the salt stored beside it at registration.
			if (userresult.getResults().isEmpty() || !SecurityUtils.sha512PasswordHash(pVal, (String)userresult.getResults().get(0).get("salt")).equals((String)userresult.getResults().get(0).get("passhash"))) {
				une.setAttribute("class", "error");
				pwe.setAttribute("class", "error");
				pwp.setText("Wrong username or password");
			} else if (((Number)userresult.getResults().get(0).get("verified")).intValue() != 1) {
				// Accounts are not active until verified.
				une.setAttribute("class", "error");
				unp.setText("Verify your email before signing in");
			} else {
				// The uid comes from the user row and the session from the request's sessionID
				// cookie; the redirect then leaves the form unused.
				DatabaseUtils.prepareAndExecute(sessionUserQuery, true, (String)userresult.getResults().get(0).get("uid"), (String)vars.getRequestCookies().get("sessionID"));
				vars.setRedirect(pageReturn);
			}
		}
		
		// The children are added whatever the outcome, so a failed attempt re-renders the form
		// with its error texts.
		element.addChild(une).addChild(unp).addChild(pwe).addChild(pwp).addChild(lhi).addChild(sbm);
	}

	@Override
	public void generateContent(JDCHeadElement element) {
	}

}
