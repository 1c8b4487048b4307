/*
 * Renders the paged news listing. generateContent turns the "p" query parameter into a page
 * number, loads five articles newest first for that page, and answers invalid or empty pages with
 * NOT_FOUND. articlesGenContent then writes one article block per row, each with a preview and a
 * read-more link. Finally it adds Newer and Older links based on a total article count. The
 * one-argument overload is empty.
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

public class NewsArticlesProcessor extends ElementProcessor {

	public NewsArticlesProcessor(ProcessorSet set) {
			super("set", set, ComputeSchedule.LIVE);
		}
		
		/**
		 * The string ends at LIMIT; generateContent appends the offset and row count, both ints
		 * computed from the parsed page number.
		 */
		private String getArticlesQuery = "SELECT `articles`.`title`, `articles`.`articleID`, `articles`.`articlePrev`, "
				+ "`articles`.`category`, `articles`.`created`, `articles`.`headImage`, "
				+ "`articles`.`tinyImage`, `users`.`namefirst`, `users`.`namelast` FROM "
				+ "`hoh_front`.`articles` INNER JOIN `hoh_front`.`users` ON `articles`.`postUID` = `users`.`uid` "
				+ "ORDER BY `articles`.`created` DESC LIMIT ";
		
		private String countArticlesQuery = "SELECT count(*) FROM "
				+ "`hoh_front`.`articles`;";

		@Override
		public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
			// An absent "p" means page 1, and any text Integer.parseInt rejects yields NOT_FOUND.
			int page = 1;
			try {
				page = Integer.parseInt((vars.getGet().containsKey("p")) ? vars.getGet().get("p") : "1");
			} catch(Exception x) {
				vars.setResponseCode(ResponseCode.NOT_FOUND);
				return;
			}
			// Zero and negative pages are rejected before any offset is computed.
			if(page <= 0) {
				vars.setResponseCode(ResponseCode.NOT_FOUND);
				return;
			}
			// Pages are 1-based. For page 3, psub is 2 and the query ends "LIMIT 10,5", returning
			// the 11th to 15th newest articles.
			int psub = (page - 1);
			// MySQL LIMIT takes offset, row count: five articles per page
			String sq = getArticlesQuery + (psub * 5) + "," + 5 + ";";
			// A page past the last article returns no rows and gets NOT_FOUND; so does page 1 when
			// the table is empty.
			QueryResults qr = DatabaseUtils.prepareAndExecute(sq, false).get(0);
			if(qr.getResults().isEmpty()) {
				vars.setResponseCode(ResponseCode.NOT_FOUND);
				return;
			}
			element.setAttribute("class", "main-content");
			articlesGenContent(qr, element, page);
		}
		
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		/**
		 * Full month name, two-digit day and four-digit year in the default locale.
		 */
		DateFormat pf = new SimpleDateFormat("MMMMM dd, yyyy");
		
		/**
		 * Uses the same article markup as the single-article page, except that articlePrev appears
		 * as a preview and a Read More link replaces the full body.
		 */
		private void articlesGenContent(QueryResults qr, JDCHeadElement element, int page) {
			for(int i = 0; i < qr.getResults().size(); i++) {
				Map<String, Object> arMap = qr.getResults().get(i);
				Date date = new Date(((Timestamp) arMap.get("created")).getTime());
				String dt = pf.format(date);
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
					.addChild(new JDCElement("p").setAttribute("class", "article_preview").setText((String) arMap.get("articlePrev")))
					.addChild(new JDCElement("a").setAttribute("class", "content-link").setAttribute("href", "/news/post.jdc?a=" + (String) arMap.get("articleID")).setText("Read More >"))
					);
			}
			// The count is queried after the rows are rendered and only decides which pagination
			// links appear.
			QueryResults qt = DatabaseUtils.prepareAndExecute(countArticlesQuery, false).get(0);
			// Newer points to the previous page number, because page 1 holds the newest articles.
			if(page > 1) {
				element.addChild(new JDCElement("a").setAttribute("class", "pagination-left").setAttribute("href", "/news.jdc?p=" + (page - 1)).setText("< Newer"));
			}
			// Older appears only when articles exist beyond this page. With 12 articles, page 2
			// covers up to 10, and 12 > 10 adds a link to page 3. On page 3 the test 12 > 15
			// fails, so no link is added.
			if((long) qt.getResults().get(0).get("count(*)") > (page * 5)) {
				element.addChild(new JDCElement("a").setAttribute("class", "pagination-right").setAttribute("href", "/news.jdc?p=" + (page + 1)).setText("Older >"));
			}
		}

		/**
		 * Left empty; the listing is produced only by the request-aware overload.
		 */
		@Override
		public void generateContent(JDCHeadElement element) {
			
		}

}
