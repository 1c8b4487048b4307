/*
 * Marks a user as verified when the token query parameter matches a stored verification token, and
 * writes a status line into the page element. It looks up the token's uid, deletes that uid's
 * verification rows, then sets verified to 1 on the user. Every other path only sets an error
 * message.
 */
package com.lannotra.web.account;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.database.QueryResults;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;

public class VerifyAccountProcessor extends ElementProcessor {

	public VerifyAccountProcessor(ProcessorSet s) {
		super("verify", s, ComputeSchedule.LIVE);
	}
	
	private String tokenUidQuery = "SELECT `uid` FROM `hoh_front`.`verification` WHERE `vToken` = ?;";
	private String noVerifyQuery = "DELETE FROM `hoh_front`.`verification` WHERE `uid` = ?;";
	private String verifyUserQuery = "UPDATE `hoh_front`.`users` SET `verified` = '1' WHERE `uid` = ?;";
	
	@Override
	public void generateContent(JDCHeadElement element) {}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars,
			Map<String, Object> pageVariables) {
		if (vars.getGet().containsKey("token")) {
			String token = (String)vars.getGet().get("token");
			
			// 128 matches the length makeVerification issues, so tokens of any other length are
			// rejected without a query.
			if (token.length() == 128) {
				QueryResults tokenresult = DatabaseUtils.prepareAndExecute(tokenUidQuery, true, token).get(0);
				
				if (!tokenresult.getResults().isEmpty()) {
					String uid = (String)tokenresult.getResults().get(0).get("uid");
					// Deleting by uid removes every outstanding token for that user, so reusing
					// the same link afterwards reports an invalid token.
					DatabaseUtils.prepareAndExecute(noVerifyQuery, true, uid);
					DatabaseUtils.prepareAndExecute(verifyUserQuery, true, uid);
					element.setText("Email Verified.");
				} else {
					element.setText("Invalid Verification Token.");
				}
			} else {
				element.setText("Invalid Verification Token.");
			}
		} else {
			element.setText("Missing Verification Token.");
		}
	}

}
