/*
 * Renders a single article's body into the supplied element. The request-aware generateContent
 * reads the article id from the "a" query parameter and fetches the article joined with its
 * author's name. If the parameter is missing or no row matches, it sets NOT_FOUND and leaves the
 * element untouched. Otherwise it marks the element as main content and passes the row to
 * articleGenContent, which builds the markup. The one-argument overload does nothing.
 */
package com.lannotra.web.article;

import com.sun.net.httpserver.HttpExchange;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

public class ArticleProcessor extends ElementProcessor {

	public ArticleProcessor(ProcessorSet set) {
		super("page", set, ComputeSchedule.LIVE);
	}
	
	/**
	 * The id is bound as a parameter. Because of the inner join, an article whose postUID has no
	 * matching user counts as not found.
	 */
	private String getArticleQuery = "SELECT `articles`.`title`, `articles`.`articleID`, `articles`.`articleGen`, "
			+ "`articles`.`category`, `articles`.`created`, `articles`.`headImage`, "
			+ "`articles`.`tinyImage`, `users`.`namefirst`, `users`.`namelast` FROM "
			+ "`hoh_front`.`articles` INNER JOIN `hoh_front`.`users` ON `articles`.`postUID` = `users`.`uid` WHERE "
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
		// Only the first result set returned by prepareAndExecute is used, and LIMIT 1 keeps it to
		// at most one row.
		QueryResults qr = DatabaseUtils.prepareAndExecute(getArticleQuery, false, article).get(0);
		if(qr.getResults().isEmpty()) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		element.setAttribute("class", "main-content");
		articleGenContent(qr, element);
	}
	
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Five M letters give the full month name, so the byline date reads as month name, two-digit
	 * day and four-digit year in the default locale.
	 */
	DateFormat pf = new SimpleDateFormat("MMMMM dd, yyyy");
	
	/**
	 * Expects qr to hold at least one row, which generateContent checks first, and expects created
	 * to come back as a Timestamp for the cast. The image block shows tinyImage as a background
	 * placeholder and carries headImage in data-image for script-driven loading. The noscript copy
	 * uses headImage directly.
	 */
	private void articleGenContent(QueryResults qr, JDCHeadElement element) {
		Map<String, Object> arMap = qr.getResults().get(0);
		Date date = new Date(((Timestamp) arMap.get("created")).getTime());
		String dt = pf.format(date);
		// The byline text carries its own anchor markup and a &middot; entity. The article body
		// comes straight from articleGen.
		element.addChild(new JDCElement("article").setAttribute("class", "head_article")
				.addChild(new JDCElement("a").setAttribute("href", "/news/post.jdc?a=" + (String)  arMap.get("articleID")).setAttribute("class", "article_title").setText((String) arMap.get("title")))
				.addChild(new JDCElement("p").setAttribute("class", "article_byline").setText("<a href=\"#\">" + (String)  arMap.get("namefirst") + " " + (String)  arMap.get("namelast") + "</a> in <a href=\"#\">News</a> &middot; " + dt))
				.addChild(new JDCElement("div").setAttribute("class", "article_image jsonly progressive-image")
						.addChild(new JDCElement("div").setAttribute("class", "lazy-image")
								.setAttribute("style", "background-image: url('" + (String)  arMap.get("tinyImage") + "');")
								.setAttribute("data-image", (String)  arMap.get("headImage")))
						.addChild(new JDCElement("div").setAttribute("class", "lazy-overlay")))
				.addChild(new JDCElement("noscript").addChild(new JDCElement("div").setAttribute("class", "article_image noscript-image")
						.setAttribute("style", "background-image: url('" + (String)  arMap.get("headImage") + "');")))
				.addChild(new JDCElement("div").setAttribute("class", "article_full").setText((String) arMap.get("articleGen")))
				);
	}

	/**
	 * Left empty; all output comes from the request-aware overload above.
	 */
	@Override
	public void generateContent(JDCHeadElement element) {
		
	}

}
