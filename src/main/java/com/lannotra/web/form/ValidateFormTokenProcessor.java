package com.lannotra.web.form;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.Processor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;

/**
 * Puts the Boolean formValid into pageVariables: true only for a posted formToken stored for this
 * page and session. A token that passes is deleted, so it works once.
 */
public class ValidateFormTokenProcessor extends Processor {

	public ValidateFormTokenProcessor(ProcessorSet set) {
		super("validate", set);
	}

	private String findTokenQuery = "SELECT * FROM `hoh_front`.`form_tokens` WHERE `token` = ? AND `page` = ? AND `sessionID` = ?;";
	private String removeTokenQuery = "DELETE FROM `hoh_front`.`form_tokens` WHERE `token` = ?;";

	@Override
	public void compute(HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		String formToken = (vars.getPost().containsKey("formToken")?(String)vars.getPost().get("formToken"):"");
		boolean valid = !DatabaseUtils.prepareAndExecute(findTokenQuery, true, formToken, vars.getPage(), (String)vars.getRequestCookies().get("sessionID")).get(0).getResults().isEmpty();
		if (valid) {
			DatabaseUtils.prepareAndExecute(removeTokenQuery, true, formToken);
		}
		pageVariables.put("formValid", Boolean.valueOf(valid));
	}

}
