/*
 * Fills an element with a "not found" message for the current request, built from the request URI.
 * The URI is HTML-escaped before it goes into the text. The processor is created with the name
 * "404" and the LIVE schedule, and it joins whatever set is passed in. Only the overload that
 * takes the request writes any content.
 */
package com.lannotra.web.errors;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;

public class NotFoundProcessor extends ElementProcessor {

	public NotFoundProcessor(ProcessorSet set) {
		super("404", set, ComputeSchedule.LIVE);
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		
		// The URI comes straight from the client, so it is escaped before it goes into element
		// text. For example, "/a<b" is shown as "/a&lt;b".
		element.setText("We couldn't find a resource at " + escapeHtml(he.getRequestURI().toString()) + " on this server.");
		
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; every
	 * other character passes through unchanged.
	 */
	private static String escapeHtml(String s) {
		// The builder starts at the input length, because escaping can only make the output
		// longer.
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This overload has no request to work from, so it leaves the element untouched.
	 */
	@Override
	public void generateContent(JDCHeadElement element) { }

}
