/*
 * Builds the sponsor listing for each live request: one query reads every sponsor row, and each
 * row becomes an anchor panel appended to the given head element. If the query returns no rows,
 * the response code is set to not found and the element is left without a class or children.
 */
package com.lannotra.web.sponsor;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCElement;
import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.content.ResponseCode;
import net.aionstudios.jdc.database.QueryResults;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;

public class SponsorListingsProcessor extends ElementProcessor {

	public SponsorListingsProcessor(ProcessorSet set) {
		super("set", set, ComputeSchedule.LIVE);
	}
	
	/**
	 * Sorting by level ascending, then by creation time descending, fixes the order in which
	 * panels are appended; within one level, newer sponsors come first.
	 */
	private String getSponsorsQuery = "SELECT `sponsors`.`sponsorName`, `sponsors`.`sponsorImage`, "
			+ "`sponsors`.`sponsorLink`, `sponsors`.`sponsorLevel` "
			+ "FROM `hoh_front`.`sponsors` ORDER BY `sponsors`.`sponsorLevel` ASC, `sponsors`.`created` DESC;";

	@Override
	public void generateContent(JDCHeadElement element) {
		
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars,
			Map<String, Object> pageVariables) {
		// Only the first QueryResults of the execution is read, which matches the single SELECT
		// statement.
		QueryResults qr = DatabaseUtils.prepareAndExecute(getSponsorsQuery, false).get(0);
		if (qr.getResults().isEmpty()) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		element.setAttribute("class", "sponsor-panel-container");
		sponsorsGenContent(qr, element);
	}
	
	/**
	 * Each row yields an anchor to sponsorLink holding an image div with sponsorImage as its
	 * background and a heading with sponsorName; a non-string column value would throw
	 * ClassCastException.
	 */
	private void sponsorsGenContent(QueryResults qr, JDCHeadElement element) {
		for (int i = 0; i<qr.getResults().size(); i++) {
			Map<String, Object> arMap = qr.getResults().get(i);
			element.addChild(new JDCElement("a").setAttribute("href", (String) arMap.get("sponsorLink"))
					.setAttribute("class", "sponsor-panel")
					.addChild(new JDCElement("div").setAttribute("class", "sponsor-image-left")
							.setAttribute("style", "background-image: url('" + (String) arMap.get("sponsorImage") + "');"))
					.addChild(new JDCElement("div").setAttribute("class", "sponsor-content-right")
							.addChild(new JDCElement("h1").setAttribute("class", "sponsor-name")
									.setText((String) arMap.get("sponsorName")))));
		}
	}

}
