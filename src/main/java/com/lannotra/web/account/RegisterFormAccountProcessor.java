/*
 * Renders the sign-up form into a page element and, when a submitted join passes every field
 * check, stores a new user row and emails a verification link. generateContent reads GET and POST
 * values, builds an input plus an empty error paragraph per field, and runs the check methods.
 * Those methods mark failing inputs with an error class and message. All elements are appended
 * whatever the outcome. User ids, verification tokens and per-page form tokens all come from
 * generateUniqueToken, which draws random tokens until a given select finds no matching row.
 */
package com.lannotra.web.account;

import com.lannotra.email.EmailUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aionstudios.jdc.content.JDCElement;
import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.database.QueryResults;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;
import net.aionstudios.jdc.util.SecurityUtils;

public class RegisterFormAccountProcessor extends ElementProcessor {

	public RegisterFormAccountProcessor(ProcessorSet s) {
		super("registerform", s, ComputeSchedule.LIVE);
	}
	
	/**
	 * The four-argument overload does all the work; the one-argument overload further down is
	 * empty.
	 */
	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars,
			Map<String, Object> pageVariables) {
		// pageReturn comes from the query string, not the POST body, and defaults to the site
		// root. It is URL-encoded before reuse in the form action and the redirect.
		String pageReturn = (vars.getGet().containsKey("pageReturn")?(String)vars.getGet().get("pageReturn"):"/");
		// A missing POST field becomes an empty string, so the check methods never receive null.
		// On a first GET every field is empty and the form renders blank with no messages.
		String joinVal = (vars.getPost().containsKey("join")?(String)vars.getPost().get("join"):"");
		String formToken = (vars.getPost().containsKey("formToken")?(String)vars.getPost().get("formToken"):"");
		String fnVal = (vars.getPost().containsKey("firstname")?(String)vars.getPost().get("firstname"):"");
		String lnVal = (vars.getPost().containsKey("lastname")?(String)vars.getPost().get("lastname"):"");
		String unVal = (vars.getPost().containsKey("username")?(String)vars.getPost().get("username"):"");
		String emVal = (vars.getPost().containsKey("email")?(String)vars.getPost().get("email"):"");
		String pVal = (vars.getPost().containsKey("password")?(String)vars.getPost().get("password"):"");
		String rpVal = (vars.getPost().containsKey("repassword")?(String)vars.getPost().get("repassword"):"");
		String pcVal = (vars.getPost().containsKey("policyconsent")?(String)vars.getPost().get("policyconsent"):"");
		// Create elements and fill them with values and error messages if necessary
		
		// First Name
		JDCElement fne = new JDCElement("input").setAttribute("type", "text").setAttribute("class", "input-half-left").setAttribute("name", "firstname").setAttribute("placeholder", "First Name").setAttribute("value", fnVal).setAttribute("autofocus", null);
		// Each error paragraph shares its field's name and stays empty unless a check method sets
		// its text.
		JDCElement fnp = new JDCElement("p").setAttribute("name", "firstname").setAttribute("class", "error-text input-half-left");
		// Last Name
		JDCElement lne = new JDCElement("input").setAttribute("type", "text").setAttribute("class", "input-half-right").setAttribute("name", "lastname").setAttribute("placeholder", "Last Name").setAttribute("value", lnVal);
		JDCElement lnp = new JDCElement("p").setAttribute("name", "lastname").setAttribute("class", "error-text input-half-right");
		// Username
		JDCElement une = new JDCElement("input").setAttribute("type", "text").setAttribute("name", "username").setAttribute("placeholder", "Username").setAttribute("value", unVal);
		JDCElement unp = new JDCElement("p").setAttribute("name", "username").setAttribute("class", "error-text");
		// Email
		JDCElement eme = new JDCElement("input").setAttribute("type", "text").setAttribute("name", "email").setAttribute("placeholder", "Email").setAttribute("value", emVal);
		JDCElement emp = new JDCElement("p").setAttribute("name", "email").setAttribute("class", "error-text");
		// Password
		JDCElement pwe = new JDCElement("input").setAttribute("type", "password").setAttribute("name", "password").setAttribute("placeholder", "Password").setAttribute("value", pVal);
		JDCElement pwp = new JDCElement("p").setAttribute("name", "password").setAttribute("class", "error-text");
		// Password Repeat
		JDCElement rpe = new JDCElement("input").setAttribute("type", "password").setAttribute("name", "repassword").setAttribute("placeholder", "Retype Password").setAttribute("value", rpVal);
		JDCElement rpp = new JDCElement("p").setAttribute("name", "repassword").setAttribute("class", "error-text");
		
		
		// Join hidden input to indicate we have joined
		JDCElement jhi = new JDCElement("input").setAttribute("type", "hidden").setAttribute("name", "join").setAttribute("value", "true");
		
		// Form Token
		JDCElement fti = new JDCElement("input").setAttribute("type", "hidden").setAttribute("name", "formToken").setAttribute("value", generateNewToken(vars.getPage(), (String)vars.getRequestCookies().get("sessionID")));
		
		
		// Policy consent
		JDCElement pce = new JDCElement("input").setAttribute("type", "checkbox").setAttribute("name", "policyconsent").setAttribute("id", "chk").setAttribute("value", "on");
		JDCElement sua = new JDCElement("p").setAttribute("class", "signup-agreement").setText("By signing up, you agree to the <a class=\"signup-legal\" href=\"/legal/terms-of-service.jdc\">Terms of Service</a> and <a class=\"signup-legal\" href=\"/legal/privacy-policy.jdc\">Privacy Policy</a>, including <a class=\"signup-legal\" href=\"/legal/cookie-policy.jdc\">Cookie Use</a>.");
		// The checkbox's error paragraph uses error-text-under rather than error-text, so it sits
		// apart from the other field messages.
		JDCElement pcp = new JDCElement("p").setAttribute("name", "policyconsent").setAttribute("class", "error-text-under");
		
		
		// Submit button
		JDCElement sbm = new JDCElement("input").setAttribute("type", "submit").setAttribute("name", "btnSubmit").setAttribute("class", "button-hollow-fill button-right button-half").setAttribute("value", "Sign Up");
		
		// Set the page Location to the site where you want the user to return to when joining is complete
		try {
            // The action posts back to the sign-up page and carries pageReturn along, so a
            // re-rendered form after a failed submit still knows where to return. For example,
            // /team/x.jdc becomes ?pageReturn=%2Fteam%2Fx.jdc.
            element.setAttribute("action", "/account/signup.jdc?pageReturn=" + URLEncoder.encode(pageReturn, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this handler is not reached in practice.
            e.printStackTrace();
        } 
		
		// Checks run only when join is true and the formValid page variable is true. formValid is
		// cast and unboxed, so it must be present as a Boolean whenever join is true.
		if (joinVal.equals("true") && ((Boolean)pageVariables.get("formValid")).booleanValue()) {
			// All seven checks run before any result is combined, so every failing field gets its
			// message in one pass. checkUN and checkEM each also run a database query.
			boolean fnb = checkFN(fne, fnp, fnVal);
			boolean lnb = checkLN(lne, lnp, lnVal);
			boolean unb = checkUN(une, unp, unVal);
			boolean emb = checkEM(eme, emp, emVal);
			boolean pwb = checkPW(pwe, pwp, pVal);
			boolean rpb = checkRP(rpe, rpp, pVal, rpVal);
			boolean pcb = checkPC(pce, pcp, pcVal);
			
			if (fnb && lnb && unb && emb && pwb && rpb && pcb) {
				// The account is written before the redirect is set. The form elements are still
				// appended below even on success.
				createAccount(fnVal, lnVal, unVal, emVal, pVal);
				try {
	                vars.setRedirect("/account/verifynotification.jdc?pageReturn=" + URLEncoder.encode(pageReturn, "UTF-8"));
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
			}
		}
		
		// Add all elements to the document
		element.addChild(fne).addChild(fnp).addChild(lne).addChild(lnp).addChild(une).addChild(unp).addChild(eme).addChild(emp).addChild(pwe).addChild(pwp).addChild(rpe).addChild(rpp).addChild(jhi).addChild(fti).addChild(pce).addChild(sua).addChild(pcp).addChild(sbm);
	}
	
	
	/**
	 * Used by generateUniqueToken to keep generated uids distinct within the users table.
	 */
	private String findUidQuery = "SELECT * FROM `hoh_front`.`users` WHERE `uid` = ?;";
	private String insertAccountQuery = "INSERT INTO `hoh_front`.`users` (`uid`, `username`, `salt`, `passhash`, `namefirst`, `namelast`, `email`) VALUES (?, ?, ?, ?, ?, ?, ?);";
	
	/**
	 * The uid is a 64-length token absent from users, and the salt is a fresh 8-length token
	 * stored beside the digest. The user row is inserted first and the verification row second,
	 * because the verification row carries the uid just inserted.
	 */
	private void createAccount(String fnVal, String lnVal, String unVal, String emVal, String pVal) {
		// Generate uids until one is not yet in use
		String tryUid = generateUniqueToken(findUidQuery, 64);
		String salt = SecurityUtils.genToken(8);
		String passwordDigest = SecurityUtils.sha512PasswordHash(pVal, salt);
		DatabaseUtils.prepareAndExecute(insertAccountQuery, true, tryUid, unVal, salt, passwordDigest, fnVal, lnVal, emVal);
		
		makeVerification(tryUid, emVal);
		
	}
	
	/**
	 * Verification tokens are 128 long. VerifyAccountProcessor rejects any other length before
	 * querying.
	 */
	private String findVerQuery = "SELECT * FROM `hoh_front`.`verification` WHERE `vToken` = ?;";
	private String insertVerQuery = "INSERT INTO `hoh_front`.`verification` (`vToken`, `uid`) VALUES (?, ?);";
	
	/**
	 * Stores a unique 128-length token against the uid, then mails an HTML message whose link
	 * carries that token to verify.jdc.
	 */
	private void makeVerification(String uid, String email) {
		String tryToken = generateUniqueToken(findVerQuery, 128);
		DatabaseUtils.prepareAndExecute(insertVerQuery, true, tryToken, uid);
		
		String verificationEmail =
				"<div id=\"hoh-email\" style=\"background-color: #f6f6f6; margin-left: 5%; margin-right: 5%; width: 90%; position: relative; max-width: 504px;\">\r\n" + 
				"  <div id=\"hoh-header\" style=\"position: relative; background-color: #f6f6f6; width: 100%; display: inline-block; font-family: sans-serif; font-weight: 100; font-size: 30px;\">\r\n" + 
				"    <a href=\"https://teamsite.example/\" style=\"float: left;\"><img alt=\"Example Robotics\" src=\"https://teamsite.example/res/hlo.png\" style=\"float: left; margin: 1.3rem; width: 64px; height: 64px;\"/></a>\r\n" + 
				"  </div>\r\n" + 
				"  <div id=\"hoh-email-body\" style=\"position: relative; width: 90%; padding: 0 5% 40px 5%; background-color: #f6f6f6; font-family: sans-serif; color: #404040; text-align: left;\">\r\n" + 
				"    <p style=\"font-size: 2rem; margin: 0; margin-bottom: 1.5rem;\">Confirm your email.</p>\r\n" + 
				"	<p style=\"margin: 0; padding: 0; font-size: 1rem; line-height: 1.27rem;\">Thanks for signing up!<br>We just need to confirm that <a href=\"mailto:"+email+"\" style=\"color: #ee5b22;\">"+email+"</a> is your email address.</p>\r\n" + 
				"	<br>\r\n" + 
				"	<p style=\"margin: 0; padding: 0; font-size: 1rem; line-height: 1.27rem;\">To verify that this address belongs to you click or copy the link:</p>\r\n" + 
				"	<br>\r\n" + 
				"    <a href=\"https://teamsite.example/account/verify.jdc?token="+tryToken+"\" style=\"color: #ee5b22; word-wrap:break-word;\">https://teamsite.example/account/verify.jdc?token="+tryToken+"</a>\r\n" + 
				"  </div>\r\n" + 
				"  <div id=\"hoh-email-footer\" style=\"position: relative; width: 90%; padding: 20px 5% 20px 5%; background-color: #ee5b22; min-height: 76px; overflow: auto;\">\r\n" + 
				"	<div id=\"hoh-foot-left\" style=\"position: relative; float: left; width: calc(100% - 108px); text-align: left;\">\r\n" + 
				"      <p id=\"hoh-email-unsub\" style=\"position: relative; padding: 0; margin: 0; line-height: 1.2rem; font-family: sans-serif; color: white;\">Accounts not active until verified.</p>\r\n" + 
				"      <br>\r\n" + 
				"	  <p style=\"position: relative; padding: 0; margin: 0; line-height: 1.2rem; font-family: sans-serif; color: white;\">Example Robotics,</p>\r\n" + 
				"      <p style=\"position: relative; padding: 0; margin: 0; line-height: 1.2rem; font-family: sans-serif; color: white;\">100 Example Ave, Springfield 00000 </p>\r\n" + 
				"    </div>\r\n" + 
				"    <div id=\"hoh-foot-right\" style=\"position: relative; padding: 0; margin: 0; float: right; width: 108px; margin-top: 17px;\">\r\n" + 
				"      <a id=\"hoh-foot-twitter\" href=\"https://twitter.com/exampleteam\" style=\"display: inline-block; width: 42px; height: 42px; float: left;\">\r\n" + 
				"        <img src=\"https://teamsite.example/res/twitter42.png\" alt=\"Twitter\" style=\"width: 42px; height: 42px;\"/>\r\n" + 
				"      </a>\r\n" + 
				"      <a id=\"hoh-foot-facebook\" href=\"https://www.facebook.com/exampleteam/\" style=\"display: inline-block; width: 42px; height: 42px; float: right;\">\r\n" + 
				"        <img src=\"https://teamsite.example/res/facebook42.png\" alt=\"Facebook\" style=\"width: 42px; height: 42px;\"/>\r\n" + 
				"      </a>\r\n" + 
				"    </div>\r\n" + 
				"  </div>\r\n" + 
				"</div>";

		// The email is sent only after the verification row exists, so the link resolves as soon
		// as it arrives.
		EmailUtils.sendEmail("Confirm your email.", verificationEmail, email);
		
	}
	
	/**
	 * Returns true only for 1 to 64 letters or hyphens. Checks go from character set to length, so
	 * "Anne Marie" fails on the space, not on length.
	 */
	private boolean checkFN(JDCElement fne, JDCElement fnp, String fn) {
		if (fn.matches("^[a-zA-Z-]+$")) {
			if (fn.length() > 0) {
				if (fn.length() < 65) {
					return true;
				} else {
					// setAttribute replaces the whole class value, so the half-left layout class
					// is repeated alongside error.
					fne.setAttribute("class", "input-half-left error");
					fnp.setText("Max 64 characters");
				}
			} else {
				fne.setAttribute("class", "input-half-left error");
				fnp.setText("Enter a first name");
			}
		} else {
			fne.setAttribute("class", "input-half-left error");
			fnp.setText("Use alpha and hyphen only");
		}
		return false;
	}
	/**
	 * Same rules as checkFN, but keeps the right-half layout class when marking an error.
	 */
	private boolean checkLN(JDCElement lne, JDCElement lnp, String ln) {
		if (ln.matches("^[a-zA-Z-]+$")) {
			if (ln.length() > 0) {
				if (ln.length() < 65) {
					return true;
				} else {
					lne.setAttribute("class", "input-half-right error");
					lnp.setText("Max 64 characters");
				}
			} else {
				lne.setAttribute("class", "input-half-right error");
				lnp.setText("Enter a last name");
			}
		} else {
			lne.setAttribute("class", "input-half-right error");
			lnp.setText("Use alpha and hyphen only");
		}
		return false;
	}
	
	/**
	 * Allows letters, digits and underscore, then looks the username up in the database, then
	 * checks length. Because the lookup comes first, an overlong but well-formed name still costs
	 * a query.
	 */
	private boolean checkUN(JDCElement une, JDCElement unp, String un) {
		if (un.matches("^[a-zA-Z0-9_]+$")) {
			if (!userTaken(un)) {
				if (un.length() > 0) {
					if (un.length() > 3) {
						if (un.length() < 33) {
							return true;
						} else {
							// Setting class to error replaces any existing class on the input.
							une.setAttribute("class", "error");
							unp.setText("Max 32 characters");
						}
					} else {
						une.setAttribute("class", "error");
						unp.setText("Minimum 3 characters");
					}
				} else {
					une.setAttribute("class", "error");
					unp.setText("Enter a username");
				}
			} else {
				une.setAttribute("class", "error");
				unp.setText("That username is in use");
			}
		} else {
			une.setAttribute("class", "error");
			unp.setText("Use alpha, num and underscore only");
		}
		return false;
	}
	private boolean checkEM(JDCElement eme, JDCElement emp, String em) {
		if (em.matches("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$")) {
			// The database lookup precedes the length checks, which cap the address at 255
			// characters.
			if (!emailTaken(em)) {
				if (em.length() > 0) {
					if (em.length() > 3) {
						if (em.length() < 256) {
							return true;
						} else {
							eme.setAttribute("class", "error");
							emp.setText("Max 255 characters");
						}
					} else {
						eme.setAttribute("class", "error");
						emp.setText("Minimum 3 characters");
					}
				} else {
					eme.setAttribute("class", "error");
					emp.setText("Enter an email");
				}
			} else {
				eme.setAttribute("class", "error");
				emp.setText("That email address is in use");
			}
		} else {
			eme.setAttribute("class", "error");
			emp.setText("Enter a valid email address");
		}
		return false;
	}
	private boolean checkPW(JDCElement pwe, JDCElement pwp, String pw) {
		
		// The four lookaheads consume nothing, so lookingAt at the start is enough. It succeeds
		// when the string holds at least one lowercase letter, one uppercase letter, one digit and
		// one of !@#$%^&*. Abcdef1! passes; Abcdefg1 fails here.
		Pattern r = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[!@#\\$%\\^&\\*])");
		Matcher m = r.matcher(pw);
		if (m.lookingAt()) {
			// The full match then limits every character to those sets, and the length checks that
			// follow require 8 to 64 characters.
			if (pw.matches("^[a-zA-Z0-9!@#\\$%\\^&\\*]+$")) {
				if (pw.length() > 0) {
					if (pw.length() > 7) {
						if (pw.length() < 65) {
							return true;
						} else {
							pwe.setAttribute("class", "error");
							pwp.setText("Max 64 characters");
						}
					} else {
						pwe.setAttribute("class", "error");
						pwp.setText("Minimum 8 characters");
					}
				} else {
					pwe.setAttribute("class", "error");
					pwp.setText("Enter a password");
				}
			} else {
				pwe.setAttribute("class", "error");
				pwp.setText("Use alpha, num and standard symbols only");
			}
		} else {
			pwe.setAttribute("class", "error");
			pwp.setText("Needs one upper, lower, digit and symbol");
		}
		
		return false;
	}
	/**
	 * Compares the raw strings exactly and independently of checkPW, so a mismatch is flagged even
	 * when the password itself is rejected.
	 */
	private boolean checkRP(JDCElement rpe, JDCElement rpp, String p, String rp) {
		if (p.equals(rp)) {
			return true;
		} else {
			rpe.setAttribute("class", "error");
			rpp.setText("Does not match");
			return false;
		}
	}
	/**
	 * Browsers send a checked box's value, "on" here, and omit unchecked boxes. generateContent
	 * turns an omitted box into an empty string, which fails this test.
	 */
	private boolean checkPC(JDCElement pce, JDCElement pcp, String pc) {
		if (pc.equals("on")) {
			return true;
		} else {
			pce.setAttribute("class", "error");
			pcp.setText("You must agree to terms and policies");
			return false;
		}
	}

	/**
	 * These queries are static because generateNewToken and generateUniqueToken are static and use
	 * them without an instance.
	 */
	private static String findTokenQuery = "SELECT * FROM `hoh_front`.`form_tokens` WHERE `token` = ?;";
	private static String insertTokenQuery = "INSERT INTO `hoh_front`.`form_tokens` (`token`, `page`, `sessionID`) VALUES (?, ?, ?);";
	
	/**
	 * Inserts one form_tokens row per call, tied to the page and session, and returns the new
	 * token. generateContent calls it on every render, including re-renders after failed submits.
	 */
	public static String generateNewToken(String page, String sessionID) {
		String tryToken = generateUniqueToken(findTokenQuery, 64);
		DatabaseUtils.prepareAndExecute(insertTokenQuery, true, tryToken, page, sessionID);
		
		return tryToken;
	}
	
	/**
	 * Generates tokens of the given length until findQuery, run with the token, finds no row. The
	 * loop ends only then, and each attempt costs one query.
	 */
	public static String generateUniqueToken(String findQuery, int length) {
		String tryToken = "";
		boolean tokenAvailable = false;
		while (!tokenAvailable) {
			tryToken = SecurityUtils.genToken(length);
			
			// findQuery must take exactly one parameter, the token. get(0) takes the results of
			// that single statement.
			QueryResults tokenresult = DatabaseUtils.prepareAndExecute(findQuery, true, tryToken).get(0);
			
			if (tokenresult.getResults().isEmpty()) {
				tokenAvailable = true;
			}
		}
		return tryToken;
	}
	
	private String accountExistsQuery = "SELECT * FROM `hoh_front`.`users` WHERE `username` = ?;";
	
	/**
	 * True when at least one users row has exactly this username.
	 */
	public boolean userTaken(String username) {
		if (!DatabaseUtils.prepareAndExecute(accountExistsQuery, true, username).get(0).getResults().isEmpty()) {
			return true;
		}
		return false;
	}
	
	private String emailTakenQuery = "SELECT * FROM `hoh_front`.`users` WHERE `email` = ?;";
	
	/**
	 * True when at least one users row has exactly this email. checkEM uses it so two accounts
	 * never share an address.
	 */
	public boolean emailTaken(String email) {
		if (!DatabaseUtils.prepareAndExecute(emailTakenQuery, true, email).get(0).getResults().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Left empty; output from this processor always needs the request data passed to the other
	 * overload.
	 */
	@Override
	public void generateContent(JDCHeadElement element) {
	}

}
