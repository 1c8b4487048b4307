/*
 * Checks the public content pages: news paging, a single article with its head tags, event paging
 * and formatting, and sponsor ordering. Each test clears or replaces its own rows first. Setup
 * adds the verified user "author", whose uid the articles' postUID refers to.
 */
package com.lannotra.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContentTest {

	@BeforeAll
	static void start() throws Exception {
		Site.start();
		Site.addUser("author", 1);
	}

	private static void addArticle(String id, int daysOld) {
		// created is daysOld days before NOW(), so a smaller number means a newer article.
		Site.sql("INSERT INTO `hoh_front`.`articles` (`articleID`, `title`, `articlePrev`, `articleGen`, `category`, `headImage`, `tinyImage`, `postUID`, `created`) "
				+ "VALUES (?, ?, 'Preview', '<p>Full text</p>', 'News', '/head.png', '/tiny.png', 'uid-author', NOW() - INTERVAL ? DAY);", id, "Title " + id, daysOld);
	}

	@Test
	void newsListsFiveArticlesAPageNewestFirst() throws Exception {
		Site.sql("DELETE FROM `hoh_front`.`articles`;");
		// This makes n1 the newest and n6 the oldest; at five per page, n6 falls onto page 2.
		for (int i = 1; i <= 6; i++) {
			addArticle("n" + i, i);
		}
		String first = Site.get("/news.jdc").body();
		assertTrue(first.indexOf("post.jdc?a=n1\"") < first.indexOf("post.jdc?a=n5\""));
		assertFalse(first.contains("post.jdc?a=n6\""));
		assertTrue(first.contains("href=\"/news.jdc?p=2\">Older ></a>"));
		// The first page has no newer page to link to.
		assertFalse(first.contains("< Newer"));
		String second = Site.get("/news.jdc?p=2").body();
		assertTrue(second.contains("post.jdc?a=n6\""));
		assertFalse(second.contains("post.jdc?a=n5\""));
		assertTrue(second.contains("href=\"/news.jdc?p=1\">< Newer</a>"));
		assertFalse(second.contains("Older >"));
		// A non-number, zero, and a page past the end all give 404. With six articles at five per
		// page there are two pages, so 3 is past the end.
		for (String p : new String[] {"abc", "0", "3"}) {
			assertEquals(404, Site.get("/news.jdc?p=" + p).statusCode());
		}
	}

	@Test
	void articlePageShowsTheHeadTagsAuthorAndText() throws Exception {
		Site.sql("DELETE FROM `hoh_front`.`articles` WHERE `articleID` = ?;", "full");
		addArticle("full", 0);
		String body = Site.get("/news/post.jdc?a=full").body();
		assertTrue(body.contains("<title>Title full | Horns of Havoc</title>"));
		assertTrue(body.contains("<meta name=\"twitter:title\" content=\"Title full\">"));
		assertTrue(body.contains("<meta name=\"twitter:description\" content=\"Preview\">"));
		// The author's name comes from the user row that addUser fills.
		assertTrue(body.contains("Ada Lovelace</a> in <a href=\"#\">News</a>"));
		assertTrue(body.contains("<div class=\"article_full\"><p>Full text</p></div>"));
		// Both a missing id parameter and an unknown id give 404.
		assertEquals(404, Site.get("/news/post.jdc").statusCode());
		assertEquals(404, Site.get("/news/post.jdc?a=nope").statusCode());
	}

	@Test
	void eventsListTwelveAPageWithDateWeekdayAndLocation() throws Exception {
		Site.sql("DELETE FROM `hoh_front`.`events`;");
		for (int i = 0; i < 13; i++) {
			// Event i is i days before a fixed time, so e0 is the latest and e12 the earliest.
			Site.sql("INSERT INTO `hoh_front`.`events` (`eventID`, `date`, `description`, `location`) VALUES (?, '2026-03-14 10:00:00' - INTERVAL ? DAY, ?, ?);",
					"e" + i, i, "Event " + i, "Hall " + i);
		}
		String first = Site.get("/events.jdc").body();
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
		// the number of event boxes: 12 of the 13.
		assertEquals(12, first.split("class=\"event-box\"", -1).length - 1);
		assertTrue(first.contains("<p class=\"event-date\">March 14 <span class=\"event-year\">2026</span></p><p class=\"event-dow\">Saturday</p>"));
		assertTrue(first.contains("<p class=\"event-location\">Hall 0</p>"));
		assertFalse(first.contains("Hall 12"));
		assertTrue(first.contains("href=\"/events.jdc?p=2\">Older ></a>"));
		assertTrue(Site.get("/events.jdc?p=2").body().contains("Hall 12"));
		// Thirteen events at twelve per page make two pages, so page 3 is past the end.
		assertEquals(404, Site.get("/events.jdc?p=3").statusCode());
	}

	@Test
	void sponsorsAreOrderedByLevelThenNewest() throws Exception {
		Site.sql("DELETE FROM `hoh_front`.`sponsors`;");
		// With no sponsors the page answers 404 rather than an empty list.
		assertEquals(404, Site.get("/sponsors.jdc").statusCode());
		String insert = "INSERT INTO `hoh_front`.`sponsors` (`sponsorName`, `sponsorImage`, `sponsorLink`, `sponsorLevel`, `created`) VALUES (?, '/s.png', 'https://sponsor.example/', ?, NOW() - INTERVAL ? DAY);";
		Site.sql(insert, "Silver", 2, 0);
		Site.sql(insert, "Gold Old", 1, 5);
		Site.sql(insert, "Gold New", 1, 1);
		String body = Site.get("/sponsors.jdc").body();
		// Both Gold rows have level 1, so they come before level 2. Between them, Gold New, one
		// day old, comes before Gold Old, five days old.
		assertTrue(body.indexOf(">Gold New<") < body.indexOf(">Gold Old<"));
		assertTrue(body.indexOf(">Gold Old<") < body.indexOf(">Silver<"));
	}

}
