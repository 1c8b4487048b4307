/*
 * Rewrites its element into a hidden input named formToken whose value is a new token from
 * RegisterFormAccountProcessor.generateNewToken, bound to the current page and the request's
 * sessionID cookie. ValidateFormTokenProcessor later accepts a posted token only when both page
 * and session match.
 */
package com.lannotra.web.form;

import com.lannotra.web.account.RegisterFormAccountProcessor;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;

/**
 * Turns its element into the hidden formToken input, with a new token stored for this page and
 * session.
 */
public class GenerateFormTokenProcessor extends ElementProcessor {

	public GenerateFormTokenProcessor(ProcessorSet set) {
		super("generate", set, ComputeSchedule.LIVE);
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		// The name formToken must match the post field the validator reads and the pattern that
		// the tests' Site.formToken scans for.
		element.setAttribute("type", "hidden").setAttribute("name", "formToken")
				.setAttribute("value", RegisterFormAccountProcessor.generateNewToken(vars.getPage(), (String)vars.getRequestCookies().get("sessionID")));
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
