/*
 * Sets its element's text to the request's sessionID cookie. ValidateSessionProcessor writes a
 * newly issued ID into that cookie map, so even a first visit shows its ID.
 */
package com.lannotra.web.session;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;

/**
 * Writes the visitor's session ID into its element.
 */
public class PrintIDSessionProcessor extends ElementProcessor {

	public PrintIDSessionProcessor(ProcessorSet set) {
		super("printid", set, ComputeSchedule.LIVE);
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		// The home-page test finds this text as "<span>id</span>", so on that page the element
		// renders as a span.
		element.setText((String)vars.getRequestCookies().get("sessionID"));
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
