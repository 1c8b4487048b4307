/*
 * Renders one page of event listings. The page number comes from the "p" query parameter, and each
 * page holds twelve events, newest first. The page query fetches the rows, and each row becomes an
 * event box with its date, weekday, description and location. A second query counts all events to
 * decide which pagination links to add. A bad, non-positive or empty page sets a NOT_FOUND
 * response code and adds nothing to the element.
 */
package com.lannotra.web.event;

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

/**
 * This is the actual generator/processor for the events page.
 *
 */
public class EventListingsProcessor extends ElementProcessor {

	public EventListingsProcessor(ProcessorSet set) {
		super("set", set, ComputeSchedule.LIVE);
		
	}
	
	/**
	 * This query is left open after LIMIT. The caller appends "offset,count;" to it.
	 */
	private String getEventsQuery = "SELECT `events`.`date`, `events`.`description`, `events`.`eventID`, `events`.`location` FROM `hoh_front`.`events` ORDER BY `events`.`date` DESC LIMIT ";

	/**
	 * The count is read back under the column key "count(*)".
	 */
	private String countEventsQuery = "SELECT count(*) FROM `hoh_front`.`events`;";
	
	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		
		int page = 1;
		
		try {
			// A missing "p" defaults to page 1. A value that is not an integer, such as "abc", is
			// treated as not found.
			page = Integer.parseInt(vars.getGet().containsKey("p") ? vars.getGet().get("p") : "1");
		} catch (Exception e) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		
		// Zero and negative pages would produce a negative offset, so they are rejected here.
		if (page <= 0) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}

		int psub = page-1;
		// Page 3 gives psub 2, which appends "24,12;" and so returns rows 25 to 36.
		String sq = getEventsQuery + (psub * 12) + "," + 12 + ";";
		
		// Only the first result set of the execution is used.
		QueryResults qr = DatabaseUtils.prepareAndExecute(sq, false).get(0);
		// A page past the last event comes back empty and is answered as not found. This includes
		// page 1 when the table has no rows.
		if (qr.getResults().isEmpty()) {
			vars.setResponseCode(ResponseCode.NOT_FOUND);
			return;
		}
		
		element.setAttribute("class", "event-content");
		
		eventsGenContent(qr, element, page);
	}
	
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	/**
	 * These three formatters split each event date into "month day", year and weekday name. They
	 * use the default locale, unlike the field above, which fixes English.
	 */
	DateFormat df_md = new SimpleDateFormat("MMMMM dd");
	
	DateFormat df_yr = new SimpleDateFormat("yyyy");
	
	DateFormat df_ow = new SimpleDateFormat("EEEE");

	private void eventsGenContent(QueryResults qr, JDCHeadElement element, int page) {
		
		for (int i = 0; i < qr.getResults().size(); i++) {
			
			Map<String, Object> arMap = qr.getResults().get(i);
			
			// The date column is read as a SQL Timestamp and converted to a Date for formatting.
			Date date = new Date(((Timestamp) arMap.get("date")).getTime());
			
			String md = df_md.format(date);
			String yr = df_yr.format(date);
			String ow = df_ow.format(date);
			
			element.addChild(
					new JDCElement("div"). 
						setAttribute("class", "event-box").
						addChild(
								new JDCElement("p").
								setAttribute("class", "event-date").
								setText(md + " <span class=\"event-year\">" + yr + "</span>")
							).
						addChild(
								new JDCElement("p").
								setAttribute("class", "event-dow").
								setText(ow)
							).
						addChild(
								new JDCElement("div").
								setAttribute("class", "event-info-container").
								addChild(
										new JDCElement("p").
										setAttribute("class", "event-info-text").
										setText(((String) arMap.get("description"))
										)
									)
							).addChild(
									new JDCElement("p").
									setAttribute("class", "event-location").
									setText(((String) arMap.get("location"))
									)
							)
					);
		}
		
		// The total count is queried only after the rows are rendered. It is used solely for the
		// pagination links below.
		QueryResults qt = DatabaseUtils.prepareAndExecute(countEventsQuery, false).get(0);
		
		// Page 1 is the newest page, so it has no "Newer" link.
		if (page > 1) {
			element.addChild(
				new JDCElement("a"). 
					setAttribute("class", "pagination-left").
					setAttribute("href", "/events.jdc?p=" + (page - 1)).
					setText("< Newer")
			);
		}
		
		// The count is cast to long, which is how this code reads it. Take 30 events as an
		// example. On page 2, 30 > 24, so an "Older" link to page 3 is added. On page 3, 30 > 36
		// is false, so no link is added.
		if ((long) qt.getResults().get(0).get("count(*)") > (page * 12)) {
			element.addChild(
					new JDCElement("a"). 
						setAttribute("class", "pagination-right").
						setAttribute("href", "/events.jdc?p=" + (page + 1)).
						setText("Older >")
				);
		}
		
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
