/*
 * Fills the page head for a single article. It looks up the article named by the "a" query
 * parameter and adds a title element plus card meta tags built from the title, preview text and
 * header image. A missing parameter or an unmatched id sets NOT_FOUND and adds nothing. The
 * one-argument overload is empty.
 */
package com.lannotra.web.article;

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

public class ArticleTitleProcessor extends ElementProcessor {

	public ArticleTitleProcessor(ProcessorSet set) {
		super("title", set, ComputeSchedule.LIVE);
	}

	/**
	 * Unlike the body query, this one has no user join, so it matches any stored article id
	 * whether or not its poster exists.
	 */
	private String getArticleQuery = "SELECT `articles`.`title`, `articles`.`headImage`, "
			+ "`articles`.`articlePrev` FROM "
			+ "`hoh_front`.`articles` WHERE "
			+ "`articles`.`articleID` = ? LIMIT 1;";
	
	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		String article = null;
		if(vars.getGet().containsKey("a")) {
			article = vars.getGet().get("a");
		}
		if(article==null) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		QueryResults qr = DatabaseUtils.prepareAndExecute(getArticleQuery, false, article).get(0);
		if(qr.getResults().isEmpty()) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		// The page title is the article title followed by a fixed site suffix.
		element.addChild(new JDCElement("title").setText(((String)qr.getResults().get(0).get("title")) + " | Horns of Havoc"));
		// The four meta tags go on in one chained addChild call. The card type asks for a
		// large-image summary, the description comes from articlePrev and the image from
		// headImage.
		element.addChild(new JDCElement("meta").setAttribute("name", "twitter:card").setAttribute("content", "summary_large_image"))
		.addChild(new JDCElement("meta").setAttribute("name", "twitter:title").setAttribute("content", (String) qr.getResults().get(0).get("title")))
		.addChild(new JDCElement("meta").setAttribute("name", "twitter:description").setAttribute("content", (String) qr.getResults().get(0).get("articlePrev")))
		.addChild(new JDCElement("meta").setAttribute("name", "twitter:image").setAttribute("content", (String) qr.getResults().get(0).get("headImage")));
	}

	@Override
	public void generateContent(JDCHeadElement element) {
		
	}

}
