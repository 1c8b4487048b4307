/*
 * On each live render, creates a token not yet present in ajax_tokens, stores it with the
 * request's sessionID cookie and exposes it as the element's data-ajax-token attribute. The
 * uniqueness check and the insert use the same table, so the generator's lookup sees every stored
 * token.
 */
package com.lannotra.web.ajax;

import com.lannotra.web.account.RegisterFormAccountProcessor;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;

/**
 * Stores a new ajax token for the session and puts it on its element, in data-ajax-token, for the
 * page's scripts.
 */
public class GenerateAjaxTokenProcessor extends ElementProcessor {

	public GenerateAjaxTokenProcessor(ProcessorSet set) {
		super("generate", set, ComputeSchedule.LIVE);
	}

	private String findTokenQuery = "SELECT * FROM `hoh_ajax`.`ajax_tokens` WHERE `token` = ?;";
	private String insertTokenQuery = "INSERT INTO `hoh_ajax`.`ajax_tokens` (`token`, `sessionID`) VALUES (?, ?);";

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		// The lookup query lets the generator reject tokens already stored. The same call with 64
		// yields the 64-character session IDs that SessionTest checks.
		String tryToken = RegisterFormAccountProcessor.generateUniqueToken(findTokenQuery, 64);
		DatabaseUtils.prepareAndExecute(insertTokenQuery, true, tryToken, (String)vars.getRequestCookies().get("sessionID"));
		// The token is on the page only through this attribute; scripts must read it from the
		// element.
		element.setAttribute("data-ajax-token", tryToken);
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
