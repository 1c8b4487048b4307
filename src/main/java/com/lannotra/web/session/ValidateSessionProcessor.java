package com.lannotra.web.session;

import com.lannotra.web.account.RegisterFormAccountProcessor;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.Processor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;

/**
 * Runs first on every page: keeps a known sessionID cookie, and gives any other visitor a new
 * session.
 */
public class ValidateSessionProcessor extends Processor {

	public ValidateSessionProcessor(ProcessorSet set) {
		super("validate", set);
	}

	private String findSessionQuery = "SELECT * FROM `hoh_front`.`sessions` WHERE `sessionID` = ?;";
	private String insertSessionQuery = "INSERT INTO `hoh_front`.`sessions` (`sessionID`) VALUES (?);";

	@Override
	public void compute(HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		String sessionID = (String)vars.getRequestCookies().get("sessionID");
		if (sessionID != null && !DatabaseUtils.prepareAndExecute(findSessionQuery, true, sessionID).get(0).getResults().isEmpty()) {
			return;
		}
		String tryID = RegisterFormAccountProcessor.generateUniqueToken(findSessionQuery, 64);
		DatabaseUtils.prepareAndExecute(insertSessionQuery, true, tryID);
		he.getResponseHeaders().add("Set-Cookie", "sessionID=" + tryID + "; Path=/");
		// Later processors of this request read the session from the request's cookies.
		vars.getRequestCookies().put("sessionID", tryID);
	}

}
